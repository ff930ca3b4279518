package net.welvenex.typedrawing.library;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Fills the @DeclareView fields of a target with views found under a root view. Only the fields
 * declared in the target's own class are read, private ones included. The view is looked up by
 * id, else by the id named by name, else by tag. With click = "this" the target, which must then
 * be a View.OnClickListener, becomes the view's click listener.
 */
public class ViewMapper {

    public static void mapLayout(Object target, View root) {
        Context context = root.getContext();

        for (Field field : target.getClass().getDeclaredFields()) {
            DeclareView declareView = field.getAnnotation(DeclareView.class);
            if (declareView == null) {
                continue;
            }

            View view = null;
            if (declareView.id() != 0) {
                view = root.findViewById(declareView.id());
            } else if (declareView.name().length() > 0) {
                int id = context.getResources().getIdentifier(declareView.name(), "id", context.getPackageName());
                view = root.findViewById(id);
            } else if (declareView.tag().length() > 0) {
                view = root.findViewWithTag(declareView.tag());
            }

            // A view that is not found leaves the field null.
            field.setAccessible(true);
            try {
                field.set(target, view);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }

            if (view != null && "this".equals(declareView.click())) {
                view.setOnClickListener((View.OnClickListener) target);
            }
        }
    }
}
