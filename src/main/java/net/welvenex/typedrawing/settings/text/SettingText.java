/*
 * Settings panel where the user types the drawing text, with a database-backed archive of past
 * texts shown as a list whose rows can be picked or deleted. The list field textItemArrayList is
 * shared with the inner adapter, which reads it for every row, so each reload from DBManager must
 * be followed by notifyDataSetChanged. selectedItem is the text currently in use. The keyboard's
 * done action, back in the input, and hiding the panel all run saveTextToArchive, which either
 * refreshes the matching archive entry or adds a new one and trims the list. Showing the panel
 * reloads the archive and puts its first entry in the input.
 */
package net.welvenex.typedrawing.settings.text;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.welvenex.typedrawing.R;
import net.welvenex.typedrawing.db.DBManager;
import net.welvenex.typedrawing.db.TextItem;
import net.welvenex.typedrawing.settings.SettingsBaseRelativeLayout;
import net.welvenex.typedrawing.utils.ItemPackage;
import net.welvenex.typedrawing.utils.text.TextUtil;
import net.welvenex.typedrawing.view.BackKeyHandleEditText;

public class SettingText extends SettingsBaseRelativeLayout implements View.OnClickListener, TextView.OnEditorActionListener, BackKeyHandleEditText.OnBackPressListener, TextWatcher {

    private ListView textList;
    private TextListAdapter adapter;
    private BackKeyHandleEditText inputText;
    /**
     * Archive entries as last loaded from DBManager. A reload replaces the list rather than
     * changing it, except for the trim in saveTextToArchive, and the adapter reads it for every
     * row.
     */
    private ArrayList<TextItem> textItemArrayList;
    /**
     * When true, the adapter shows each row's delete button; the edit button toggles it and hiding
     * the panel resets it.
     */
    private boolean editMode;
    /**
     * Entry the input falls back to when it is empty or only spaces, and the entry refreshed in
     * the database when the typed text already exists.
     */
    private TextItem selectedItem;
    private ImageButton editTextArchive;

    public SettingText(Context context, AttributeSet attrs) {
        super(context, attrs);

        textItemArrayList = new ArrayList<>();
        editMode = false;
        inflate(context, R.layout.setting_text, this);
        findViewById(R.id.clear_text).setOnClickListener(this);

        editTextArchive = (ImageButton) findViewById(R.id.edit_text_archive);
        editTextArchive.setOnClickListener(this);
        textList = (ListView) findViewById(R.id.text_archive);
        adapter = new TextListAdapter(context);
        textList.setAdapter(adapter);

        inputText = (BackKeyHandleEditText) findViewById(R.id.input_text);
        inputText.setOnBackPressListener(this);
        inputText.setOnClickListener(this);
        // isInEditMode is true in the layout editor preview, where the database is not touched.
        if (!isInEditMode()) {
            textItemArrayList = DBManager.getInstance(getContext()).getTextList();
            adapter.notifyDataSetChanged();
            // Takes the first loaded entry as current, so the stored list must hold at least one
            // entry when the panel is built.
            selectedItem = textItemArrayList.get(0);
            inputText.setText(selectedItem.getText());
        }
        // These listeners are attached after the initial text is set, so loading it raises no
        // editor or text-change callbacks.
        inputText.setOnEditorActionListener(this);
        inputText.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.input_text:
                inputText.setCursorVisible(true);
                break;
            case R.id.clear_text:
                // Clearing empties the field and opens the keyboard; if the field is still empty
                // when saved, it is refilled from selectedItem.
                inputText.setText("");
                showKeyBoard();
                inputText.setCursorVisible(true);
                break;
            case R.id.edit_text_archive:
                // Both branches flip editMode and swap the button image to match: the done image
                // while editing, the edit image otherwise. The adapter refresh below then shows or
                // hides the rows' delete buttons.
                if(!editMode) {
                    editMode = editMode ? false :  true;
                    editTextArchive.setBackgroundResource(R.drawable.canvas_panel_archive_done_button);
                } else {
                    editMode = editMode ? false : true;
                    editTextArchive.setBackgroundResource(R.drawable.canvas_panel_archive_edit_button);
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    public void showKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not directly asked for by the user.
        imm.showSoftInput(inputText, InputMethodManager.SHOW_IMPLICIT);
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the action bits of actionId are compared. Done saves and hides the cursor but
        // returns false, so the default done handling still runs; any other action returns true
        // and is consumed.
        switch (actionId & EditorInfo.IME_MASK_ACTION) {
            case EditorInfo.IME_ACTION_DONE:
                saveTextToArchive();
                inputText.setCursorVisible(false);
                break;
            default:
                handled = true;
        }
        return handled;
    }

    private void saveTextToArchive() {
        // An empty input falls back to the selected entry's text, and so does input made only of
        // spaces; after both checks the field is empty only if selectedItem's text is.
        if(inputText.getText().toString() == null || inputText.getText().toString().length() == 0){
            inputText.setText(selectedItem.getText());
        }
        if(checkInputTextIsAllSpaceChars()) {
            inputText.setText(selectedItem.getText());
        }
        if(inputText.getText().toString() != null && inputText.getText().toString().length() > 0) {
            boolean sameTextAlreadyInArchive = false;
            // Containing the input and having the same length means the two strings are equal, so
            // "cat" matches "cat" but not "cats". The loop does not stop early, so with duplicates
            // the last match becomes selectedItem.
            for (TextItem item : textItemArrayList) {
                if (item.getText().contains(inputText.getText().toString()) && item.getText().length() == inputText.getText().toString().length()) {
                    sameTextAlreadyInArchive = true;
                    selectedItem = item;
                }
            }
            // A match only refreshes that entry through updateText; the list and adapter are left
            // as they are.
            if (sameTextAlreadyInArchive) {
                DBManager.getInstance(getContext()).updateText(selectedItem);
            } else {
                // A new text is stored, the list is reloaded, and its first entry becomes the
                // selection.
                DBManager.getInstance(getContext()).addText(inputText.getText().toString());
                textItemArrayList = DBManager.getInstance(getContext()).getTextList();
                selectedItem = textItemArrayList.get(0);
                // At most one entry, the last, is dropped per call. Since each call adds one text,
                // this brings a list that was at the limit back to TextUtil.MAX_ARCHIVE_SIZE.
                if (textItemArrayList.size() > TextUtil.MAX_ARCHIVE_SIZE) {
                    // remove the last item
                    TextItem toDeleteItem = textItemArrayList.remove(textItemArrayList.size() - 1);
                    // remove the text item from database
                    DBManager.getInstance(getContext()).deleteText(toDeleteItem.getId());
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only the plain space counts as blank; tabs or other whitespace count as content. Empty input
     * also yields true because the loop never runs. Example: "  " gives true, " a" gives false.
     */
    private boolean checkInputTextIsAllSpaceChars(){
        boolean isAllspaceChars = false;
        char[] charArray = inputText.getText().toString().toCharArray();
        for(char c : charArray){
            if(c != ' '){
                return isAllspaceChars;
            }
        }
        isAllspaceChars = true;
        return isAllspaceChars;
    }

    @Override
    public void onBackPress() {
       // Fills an empty field with the selected text, then saves as the done action does.
       if(inputText.getText().toString() == null || inputText.getText().toString().length() == 0) {
            inputText.setText(selectedItem.getText());
        }
        saveTextToArchive();
    }

    @Override
    public void setNewItemOpened(ItemPackage itemPackage) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * On show, reloads the archive and loads its first entry into the input when there is one. On
     * hide, saves, drops edit mode, resets the button image and hides the soft keyboard.
     */
    @Override
    public void doSomethingWhenViewStateChanged(int visibility) {
        if (visibility == VISIBLE) {
            textItemArrayList = DBManager.getInstance(getContext()).getTextList();
            if (textItemArrayList.size() > 0) {
                selectedItem = textItemArrayList.get(0);
                inputText.setText(selectedItem.getText());
            }
            adapter.notifyDataSetChanged();
        }
        if (visibility != VISIBLE) {
            // With an empty archive, for example after every row was deleted, selectedItem still
            // holds the last chosen text and is written back directly; the list itself is not
            // reloaded here.
            if(textItemArrayList.size() == 0){
                DBManager.getInstance(getContext()).addText(selectedItem.getText());
            }else {
                saveTextToArchive();
            }
            inputText.setCursorVisible(false);
            editMode = false;
            editTextArchive.setBackgroundResource(R.drawable.canvas_panel_archive_edit_button);
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Adapter over the outer textItemArrayList. Each row carries its TextItem as a tag, so the two
     * shared click listeners can tell which entry was clicked.
     */
    private class TextListAdapter extends BaseAdapter {
        private final Context context;

        /**
         * Picking a row makes its entry the selection and puts its text in the input, without
         * saving.
         */
        private OnClickListener listItemClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedItem = (TextItem)view.getTag();
                inputText.setText(selectedItem.getText());
            }
        };

        /**
         * Deletes the tagged entry and reloads the whole list; selectedItem is left unchanged even
         * when it was the deleted entry.
         */
        private OnClickListener deleteBtnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                TextItem item = (TextItem)v.getTag();
                DBManager.getInstance(getContext()).deleteText(item.getId());
                textItemArrayList = DBManager.getInstance(getContext()).getTextList();
                TextListAdapter.this.notifyDataSetChanged();
            }
        };

        public TextListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return textItemArrayList.size();
        }

        @Override
        public TextItem getItem(int position) {
            return textItemArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // All rows report id 0; entries are identified through view tags instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Listeners are set only when a row view is first inflated and stay on recycled views.
            // The tags are reset on every call, so a click reaches the entry now shown.
            if (convertView == null) {
                convertView = inflate(context, R.layout.text_archive_item, null);
                convertView.findViewById(R.id.delete).setOnClickListener(deleteBtnClickListener);
                convertView.setOnClickListener(listItemClickListener);
            }
            TextView text = (TextView) convertView.findViewById(R.id.text);
            ImageButton deleteBtn = (ImageButton) convertView.findViewById(R.id.delete);
            // Delete buttons follow editMode, so a change to editMode takes effect only after
            // notifyDataSetChanged.
            if (editMode) {
                deleteBtn.setVisibility(VISIBLE);
            } else {
                deleteBtn.setVisibility(GONE);
            }
            TextItem item = getItem(position);
            convertView.setTag(item);
            text.setText(item.getText());

            deleteBtn.setTag(item);
            // The first row gets a rounded top, the last a rounded bottom, and the rest a plain
            // background. With a single row, position 0 is checked first, so it gets the top
            // style.
            if (position == 0) {
                convertView.setBackgroundResource(R.drawable.item_click_upper_round_rect);
            } else if (position == getCount() - 1) {
                convertView.setBackgroundResource(R.drawable.item_click_lower_round_rect);
            } else {
                convertView.setBackgroundResource(R.drawable.item_click_rect);
            }
            return convertView;
        }
    }
}
