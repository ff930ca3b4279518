package net.welvenex.typedrawing.settings.size;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.welvenex.typedrawing.R;
import net.welvenex.typedrawing.db.PreferenceManager;
import net.welvenex.typedrawing.settings.SettingsBaseRelativeLayout;
import net.welvenex.typedrawing.utils.ItemPackage;
import net.welvenex.typedrawing.utils.font.FontUtil;
import net.welvenex.typedrawing.utils.text.CustomTypefaceSpan;
import net.welvenex.typedrawing.utils.text.TextUtil;
import net.welvenex.typedrawing.view.SlideBar;

/**
 * Settings panel for glyph size and spacing. Slide bar progress is offset from the stored values.
 * The preview follows every move of a bar, but a value is only saved when the touch ends.
 */
public class SettingSize extends SettingsBaseRelativeLayout implements View.OnClickListener, SlideBar.OnSlideBarChangeListener {
    private static final String TAG = SettingSize.class.getSimpleName();

    //레이아웃에 배치된 뷰들
    private TextPreview textPreview;
    private TextView textSizeView;
    private TextView textSpacingView;
    private ImageButton bySpeed;
    private ImageButton fixedSize;
    private SlideBar textSizeSlideBar;
    private SlideBar textSpacingSlideBar;
    private TextView bySpeedGuide;

    //폰트
    private Typeface bold;
    private Typeface regular;

    public SettingSize(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout must be inflated into this view before the findViewById calls below can find
        // anything.
        View.inflate(context, R.layout.setting_size, this);

        //1. 뷰들을 찾아줍니다
        textPreview = (TextPreview) findViewById(R.id.text_preview);
        textSizeView = (TextView) findViewById(R.id.text_size_view);
        textSpacingView = (TextView) findViewById(R.id.text_spacing_view);
        bySpeed = (ImageButton) findViewById(R.id.by_speed_btn);
        fixedSize = (ImageButton) findViewById(R.id.fixed_size_btn);
        textSizeSlideBar = (SlideBar) findViewById(R.id.text_size_slide_bar);
        textSpacingSlideBar = (SlideBar) findViewById(R.id.text_spacing_slide_bar);
        bySpeedGuide = (TextView) findViewById(R.id.by_speed_guide);

        //2. 폰트를 가져옵니다.
        bold = FontUtil.getTypefaceFromAssets(context.getAssets(), "TypeDrawing/app_font/Avenir Next_Bold.ttf");
        regular = FontUtil.getTypefaceFromAssets(context.getAssets(), "TypeDrawing/app_font/Avenir Next_Regular.ttf");

        //3. 전속력으로 그려주세요 TextView 데이터 입력
        SpannableString spanString = new SpannableString(getResources().getString(R.string.by_speed_guide));
        // Assumes the guide string has at least 6 characters; setSpan throws if an end index
        // passes the length. Index 5 is covered by neither span.
        spanString.setSpan( new CustomTypefaceSpan("", bold), 0, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spanString.setSpan( new CustomTypefaceSpan("", regular), 6, spanString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        bySpeedGuide.setText(spanString);
        bySpeedGuide.setAlpha(1.0f);

        //4. 이벤트 리스너 달아주시구요
        bySpeed.setOnClickListener(this);
        fixedSize.setOnClickListener(this);
        textSizeSlideBar.setOnSlideBarChangeListener(this);
        textSpacingSlideBar.setOnSlideBarChangeListener(this);

        //Default Max 값 설정
        textSizeSlideBar.setMax(45); //텍스트 사이즈는 최대 50px까지만 지원해서 Max 값을 45로 지정

        //5. 저장된 설정값을 적용합니다.
        if (!isInEditMode()) {
            // Preferences are read only at runtime, so the layout editor shows the view with its
            // defaults.
            init();
        }
    }

    /**
     * 현재 설정되어 있는 설정값(프리퍼런스)을 가져와서 적용해주는 녀석
     */
    private void init() {
        //1. 프리퍼런스에 있는 글씨 크기를 가져옵니다
        int savedTextSize = PreferenceManager.getIntPref(getContext(), "text_size");
        // Inverse of the +5 used in the listeners: a saved size of 20 becomes progress 15.
        textSizeSlideBar.setProgress(savedTextSize - TextUtil.TEXT_MIN_SIZE); //기본 텍스트 크기 지정
        textPreview.setTextSize(savedTextSize); //기본 텍스트 크기 지정
        textSizeView.setText(String.valueOf(savedTextSize));

        //2. 프리퍼런스에 있는 글씨 간격을 가져옵니다.
        textSpacingSlideBar.setMax(600); //진행값 0 ~ 600 -> 글씨 간격 -300 ~ 300 (폰트 크기의 -30% ~ 30%)
        int savedTextSpacing = PreferenceManager.getIntPref(getContext(), "text_spacing");
        textSpacingSlideBar.setProgress(savedTextSpacing + 300); //진행값 300이 글씨 간격 0
        textPreview.setTextSpacing(savedTextSpacing); //기본 글씨 간격 지정
        textSpacingView.setText(String.valueOf(savedTextSpacing));

        //3. 문자 크기 타입을 가져옵니다.
        int textSizeType = PreferenceManager.getIntPref(getContext(), "text_size_type");
        // Any stored type other than BySpeed, including an unknown value, falls through to the
        // fixed-size branch.
        TextUtil.TextSizeType textSizeTypeEnum = TextUtil.TextSizeType.getSizeType(textSizeType);
        if (textSizeTypeEnum == TextUtil.TextSizeType.BySpeed) { //프리퍼런스값이 전속력으로 이면 해당 메뉴 선택
            bySpeed.setSelected(true);
            fixedSize.setSelected(false);
            textSizeSlideBar.setEnabled(false);
            textSizeSlideBar.setVisibility(INVISIBLE);
            textPreview.setTextSizeType(textSizeTypeEnum);

            bySpeedGuide.setVisibility(VISIBLE);
            textSizeView.setVisibility(INVISIBLE);
        }else { //프리퍼런스값이 고정크기 이면 해당 메뉴 선택
            bySpeed.setSelected(false);
            fixedSize.setSelected(true);
            textSizeSlideBar.setEnabled(true);
            textSizeSlideBar.setVisibility(VISIBLE);
            textPreview.setTextSizeType(textSizeTypeEnum);

            bySpeedGuide.setVisibility(INVISIBLE);
            textSizeView.setVisibility(VISIBLE);
        }
    }

    /**************************************************************
     * Setting 공통 메소드 start
     *************************************************************/
    @Override
    public void setNewItemOpened(ItemPackage itemPackage) {
        //사용하지 않음
    }

    @Override
    public void doSomethingWhenViewStateChanged(int visibility) {}
    /**************************************************************
     * Setting 공통 메소드 end
     *************************************************************/

    @Override
    public void onClick(View v) {
        // Both branches repeat the widget states set in init(), so the two places must change
        // together. The type is saved right away on click.
        switch (v.getId()) {
            case R.id.by_speed_btn: //전속력
                bySpeed.setSelected(true);
                fixedSize.setSelected(false);
                textSizeSlideBar.setEnabled(false);
                textSizeSlideBar.setVisibility(INVISIBLE);
                textPreview.setTextSizeType(TextUtil.TextSizeType.BySpeed);

                bySpeedGuide.setVisibility(VISIBLE);
                textSizeView.setVisibility(INVISIBLE);

                // Stores the enum's int value; init() maps it back through getSizeType.
                PreferenceManager.setIntPref(getContext(), "text_size_type", TextUtil.TextSizeType.BySpeed.getValue()); //DB 업데이트
                break;
            case R.id.fixed_size_btn: //고정크기
                bySpeed.setSelected(false);
                fixedSize.setSelected(true);
                textSizeSlideBar.setEnabled(true);
                textSizeSlideBar.setVisibility(VISIBLE);
                textPreview.setTextSizeType(TextUtil.TextSizeType.Fixed);

                bySpeedGuide.setVisibility(INVISIBLE);
                textSizeView.setVisibility(VISIBLE);
                PreferenceManager.setIntPref(getContext(), "text_size_type", TextUtil.TextSizeType.Fixed.getValue()); //DB 업데이트
                break;
        }
    }

    @Override
    public void onProgressChanged(SlideBar slideBar, int progress, boolean fromUser) {
        // Only the preview and the label change here. Nothing is persisted until
        // onStopTrackingTouch.
        switch (slideBar.getId()) {
            case R.id.text_size_slide_bar: //텍스트 사이즈
                //ex) 텍스트 사이즈: 5~50px, progress값이 0일 경우 -> 0 + 5 = 5px (5px부터 지원하기 때문에 5부터 시작함)
                textPreview.setTextSize(progress + TextUtil.TEXT_MIN_SIZE);
                textSizeView.setText(String.valueOf(progress + TextUtil.TEXT_MIN_SIZE));
                break;
            // Integer division truncates toward zero: progress 287 gives -13/10*10 = -10 and 313
            // gives 10. All of 291..309 give 0.
            case R.id.text_spacing_slide_bar: //글씨 간격
                //ex) 글씨 간격: 폰트 사이즈의 -30% ~ + 30%, progress 값이 0일 경우 -> 0 - 300 = -30%
                //progress 값의 10단위 값을 취하기 위해서
                textPreview.setTextSpacing(((progress - 300) / 10) * 10 );
                textSpacingView.setText(String.valueOf(((progress - 300) / 10) * 10));
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SlideBar slideBar) {}

    @Override
    public void onStopTrackingTouch(SlideBar slideBar) {
        // Uses the same mappings as onProgressChanged, and init() inverts them with -5 and +300.
        // All three places must stay consistent.
        switch (slideBar.getId()) {
            case R.id.text_size_slide_bar: //텍스트 사이즈
                //ex) 폰트 사이즈: 5~50px, progress값이 0일 경우 -> 0 + 5 = 5px (5px부터 지원하기 때문에 5부터 시작함)
                textPreview.setTextSize(slideBar.getProgress() + TextUtil.TEXT_MIN_SIZE);
                textSizeView.setText(String.valueOf(slideBar.getProgress() + TextUtil.TEXT_MIN_SIZE));

                PreferenceManager.setIntPref(getContext(), "text_size", slideBar.getProgress() + TextUtil.TEXT_MIN_SIZE); //DB 업데이트
                break;
            case R.id.text_spacing_slide_bar: //글씨 간격
                //ex) 글씨 간격: 폰트 사이즈의 -30% ~ + 30%, progress 값이 0일 경우 -> 0 - 300 = -30%
                //progress 값의 10단위 값을 취하기 위해서
                textPreview.setTextSpacing(((slideBar.getProgress() - 300) / 10) * 10 );
                textSpacingView.setText(String.valueOf(((slideBar.getProgress() - 300) / 10) * 10));

                // The saved spacing is always a multiple of 10 in -300..300.
                PreferenceManager.setIntPref(getContext(), "text_spacing", ((slideBar.getProgress() - 300) / 10) * 10); //DB 업데이트
                break;
        }
    }
}
