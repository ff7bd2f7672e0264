/*
 * Edits a text sticker: a TextStickerEditText shows the live preview while a toolbar switches
 * between the keyboard, a font grid, a text-colour grid and a background-colour grid, and cycles
 * the alignment. Each style change is written both to the editor view and to textData, so textData
 * holds what the OK button passes to the OnTextApplyListener. onCreateView builds everything: it
 * fills textData from the "text_data" argument or from a default placed on screen, then wires the
 * grids, seek bars and toolbar, plus a layout listener that sizes the tool panel to the keyboard's
 * height. showPanel picks the visible panel, and setIconsForTab highlights the matching toolbar
 * icon.
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.photo.frame.collageFunction.textsticker.MyPaint;

import ads.AdManager;
import app.font.TypefaceCache;

import java.io.IOException;

public class TextEditFragment extends Fragment{

    /**
     * Set from getActivity() in onCreateView; used for system services, resources and the font and
     * colour adapters.
     */
    Activity activity;
    ImageView keyboardButton, fontButton, colorButton, bgColorButton, alignButton,
            okButton;
    View colorContainer, bgColorContainer;
    GridView fontGrid, colorGrid,bgColorGrid;
    TextStickerEditText textEditor;
    TextData textData;
    OnTextApplyListener textApplyListener;
    FontAdapter fontAdapter;
    private String[] fontNames;
    /**
     * 0 is left, 1 is center and 2 is right; applyAlignment stores the value and the align button
     * advances it.
     */
    int alignIndex = 0;
    View.OnClickListener clickListener = new ToolbarClickListener();
    SeekBar.OnSeekBarChangeListener seekListener = new OpacitySeekListener();

    /**
     * The unselected alignment icon that setIconsForTab puts back on the align button, so
     * switching tabs keeps showing the current alignment. It is the plain paragraph icon until
     * applyAlignment first runs.
     */
    private int alignIconRes = beauty.picshop.filters.selfie.R.drawable.uic_paragraph;

    View[] tabViews = new View[4];

    /**
     * Index 0 to 3 selects keyboard, font, colour or background; the chosen icon gets its selected
     * drawable and the others their plain one. Any other index changes nothing.
     */
    private void setIconsForTab(int tabIndex) {
        switch (tabIndex) {
            case 0:
                keyboardButton.setImageResource(beauty.picshop.filters.selfie.R.drawable.uic_keybroad_sel);
                fontButton.setImageResource(beauty.picshop.filters.selfie.R.drawable.uic_font);
                colorButton.setImageResource(beauty.picshop.filters.selfie.R.drawable.uic_color);
                bgColorButton.setImageResource(beauty.picshop.filters.selfie.R.drawable.uic_text_bg_color);
                alignButton.setImageResource(alignIconRes);
                break;
            case 1:
                keyboardButton.setImageResource(beauty.picshop.filters.selfie.R.drawable.uic_keyboard);
                fontButton.setImageResource(beauty.picshop.filters.selfie.R.drawable.uic_font_sel);
                colorButton.setImageResource(beauty.picshop.filters.selfie.R.drawable.uic_color);
                bgColorButton.setImageResource(beauty.picshop.filters.selfie.R.drawable.uic_text_bg_color);
                alignButton.setImageResource(alignIconRes);
                break;
            case 2:
                keyboardButton.setImageResource(beauty.picshop.filters.selfie.R.drawable.uic_keyboard);
                fontButton.setImageResource(beauty.picshop.filters.selfie.R.drawable.uic_font);
                colorButton.setImageResource(beauty.picshop.filters.selfie.R.drawable.uic_color_sel);
                bgColorButton.setImageResource(beauty.picshop.filters.selfie.R.drawable.uic_text_bg_color);
                alignButton.setImageResource(alignIconRes);
                break;
            case 3:
                keyboardButton.setImageResource(beauty.picshop.filters.selfie.R.drawable.uic_keyboard);
                fontButton.setImageResource(beauty.picshop.filters.selfie.R.drawable.uic_font);
                colorButton.setImageResource(beauty.picshop.filters.selfie.R.drawable.uic_color);
                bgColorButton.setImageResource(beauty.picshop.filters.selfie.R.drawable.uic_text_bg_color_sel);
                alignButton.setImageResource(alignIconRes);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus goes back to the editor each time the fragment resumes, so typing continues in it.
        textEditor.requestFocus();
    }

    /**
     * Any value other than 1 or 2 falls back to left. For example, align 1 gives
     * Paint.Align.CENTER on textData's paint, which is what gets applied, and Gravity.CENTER on
     * the editor, which is what the preview shows.
     */
    void applyAlignment(int align) {
        alignIndex = align;
        Paint.Align alignment = Paint.Align.LEFT;
        int gravity = Gravity.LEFT;
        int drawableId = beauty.picshop.filters.selfie.R.drawable.uic_paragraph_left_sel;
        alignIconRes = beauty.picshop.filters.selfie.R.drawable.uic_paragraph_left;
        if (align == 1) {
            alignment = Paint.Align.CENTER;
            gravity = Gravity.CENTER;
            drawableId = beauty.picshop.filters.selfie.R.drawable.uic_paragraph_center_sel;
            alignIconRes = beauty.picshop.filters.selfie.R.drawable.uic_paragraph_center;
        }
        if (align == 2) {

            alignment = Paint.Align.RIGHT;
            gravity = Gravity.RIGHT;
            drawableId = beauty.picshop.filters.selfie.R.drawable.uic_paragraph_right_sel;
            alignIconRes = beauty.picshop.filters.selfie.R.drawable.uic_paragraph_right;
        }
        textEditor.setGravity(gravity);
        textData.textPaint.setTextAlign(alignment);
        // The align icon shows as selected while the four tab icons are reset, so the alignment
        // button is the only one highlighted.
        alignButton.setImageResource(drawableId);
        keyboardButton.setImageResource(beauty.picshop.filters.selfie.R.drawable.uic_keyboard);
        fontButton.setImageResource(beauty.picshop.filters.selfie.R.drawable.uic_font);
        colorButton.setImageResource(beauty.picshop.filters.selfie.R.drawable.uic_color);
        bgColorButton.setImageResource(beauty.picshop.filters.selfie.R.drawable.uic_text_bg_color);
    }

    public void setTextApplyListener(OnTextApplyListener listener) {
        this.textApplyListener = listener;
    }

    void selectTab(int tabIndex) {
        setIconsForTab(tabIndex);
    }

    /**
     * 0 hides all three panels and leaves room for the keyboard, 1 to 3 each show exactly one
     * panel, and any other value changes nothing.
     */
    void showPanel(int which) {
        if (which == 0) {
            fontGrid.setVisibility(View.GONE);
            colorContainer.setVisibility(View.GONE);
            bgColorContainer.setVisibility(View.GONE);
            selectTab(0);

        } else if (which == 1) {
            fontGrid.setVisibility(View.VISIBLE);
            colorContainer.setVisibility(View.GONE);
            bgColorContainer.setVisibility(View.GONE);
            selectTab(1);
        } else if (which == 2) {
            fontGrid.setVisibility(View.GONE);
            colorContainer.setVisibility(View.VISIBLE);
            bgColorContainer.setVisibility(View.GONE);
            selectTab(2);
        } else if (which == 3) {
            fontGrid.setVisibility(View.GONE);
            colorContainer.setVisibility(View.GONE);
            bgColorContainer.setVisibility(View.VISIBLE);
            selectTab(3);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // isVisible is true only once the fragment is added and its view is shown; only then is
        // the keyboard forced up.
        if (isVisible()) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
            ((InputMethodManager) TextEditFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(textEditor, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(beauty.picshop.filters.selfie.R.layout.ufragment_canvas_texview, container, false);
        activity = getActivity();
        SeekBar textColorOpacitySeekBar = (SeekBar) layout.findViewById(beauty.picshop.filters.selfie.R.id.seekbar_text_color_opacity);
        // Both seek bars share one listener, which tells them apart by view id.
        textColorOpacitySeekBar.setOnSeekBarChangeListener(seekListener);

        SeekBar textBackgroundOpacitySeekBar = (SeekBar) layout.findViewById(beauty.picshop.filters.selfie.R.id.seekbar_text_background_color_opacity);
        textBackgroundOpacitySeekBar.setOnSeekBarChangeListener(seekListener);


        keyboardButton = (ImageView) layout.findViewById(beauty.picshop.filters.selfie.R.id.text_lib_keyboard);
        fontButton = (ImageView) layout.findViewById(beauty.picshop.filters.selfie.R.id.text_lib_font);
        colorButton = (ImageView) layout.findViewById(beauty.picshop.filters.selfie.R.id.text_lib_color);
        bgColorButton = (ImageView) layout.findViewById(beauty.picshop.filters.selfie.R.id.text_lib_bg_color);
        alignButton = (ImageView) layout.findViewById(beauty.picshop.filters.selfie.R.id.text_lib_align);
        okButton = (ImageView) layout.findViewById(beauty.picshop.filters.selfie.R.id.text_lib_ok);
        tabViews[0] = keyboardButton;
        tabViews[1] = fontButton;
        tabViews[2] = colorButton;
        tabViews[3] = bgColorButton;
        keyboardButton.setOnClickListener(clickListener);
        fontButton.setOnClickListener(clickListener);
        colorButton.setOnClickListener(clickListener);
        bgColorButton.setOnClickListener(clickListener);
        alignButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
        textEditor = (TextStickerEditText) layout.findViewById(beauty.picshop.filters.selfie.R.id.text_lib_edittext);

        // Adds no-suggestion and filter flags on top of the editor's existing input type instead
        // of replacing it.
        textEditor.setInputType(textEditor.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_FILTER);
        Bundle args = getArguments();
        if (args != null) {

            TextData data = (TextData) args.getSerializable("text_data");
            // No TextData was passed, so a default is built and centred horizontally. For example,
            // a screen 1080 wide and a preview bound 301 wide give xPos = 540 - 150 = 390, because
            // bound.width() / 2 is integer division, and a screen 1920 high gives yPos = 640.
            if (data == null) {
                data = new TextData(activity.getResources().getDimension(beauty.picshop.filters.selfie.R.dimen.myFontSize));
                float screenWidth = getResources().getDisplayMetrics().widthPixels;
                float screenHeight = getResources().getDisplayMetrics().heightPixels;
                Rect bound = new Rect();
                // 12 is the length of "Preview Text", so the bounds cover the whole placeholder.
                data.textPaint.getTextBounds("Preview Text", 0, 12, bound);

                data.xPos = screenWidth / 2 - bound.width() / 2;
                data.yPos = screenHeight / 3;
                textEditor.setText("");
                textData = new TextData();
                textData.set(data);
            } else {
                textData = new TextData();
                textData.set(data);
                // The placeholder is not copied into the editor, so the field starts empty instead
                // of holding it as real text.
                if (!textData.message.equals("Preview Text") ) {
                    textEditor.setText(textData.message, TextView.BufferType.EDITABLE);
                }

                // Restores alignIndex, editor gravity and the align icon from the paint's stored
                // alignment.
                applyAlignment(MyPaint.alignValue(textData.textPaint));
                textEditor.setTextColor(textData.textPaint.getColor());

                // A stored font path is applied to both textData and the editor; if TypefaceCache
                // returns null, the editor keeps its current typeface.
                if (textData.getFontPath() != null) {
                    textData.setTextFont(textData.getFontPath(), activity);
                    Typeface tf = TypefaceCache.getTypeface(activity, textData.getFontPath());

                    if (tf != null) {
                        textEditor.setTypeface(tf);
                    }
                }

                // setProgress fires OpacitySeekListener when the value changes; textData is
                // already assigned above, so the callback can use it.
                textBackgroundOpacitySeekBar.setProgress(textData.getBackgroundAlpha());
                textColorOpacitySeekBar.setProgress(textData.textPaint.getAlpha());
                textEditor.setBackgroundColor(textData.getBackgroundColorFinal());
            }

        }
        colorContainer = layout.findViewById(beauty.picshop.filters.selfie.R.id.gridViewColorContainer);
        bgColorContainer = layout.findViewById(beauty.picshop.filters.selfie.R.id.gridViewBackgroundColorContainer);
        fontGrid = (GridView) layout.findViewById(beauty.picshop.filters.selfie.R.id.gridview_font);
        // If listing the assets throws, fontNames keeps its current value and a message is shown
        // through AdManager.
        try {
            fontNames = getActivity().getAssets().list("font_text");
        } catch (IOException e) {
            e.printStackTrace();
            AdManager.showMessage(getContext(), "Không load được fonts");
        }
        fontAdapter = new FontAdapter(activity, beauty.picshop.filters.selfie.R.layout.uitem_row_text_sticker, fontNames);
        fontGrid.setAdapter(fontAdapter);
        fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                // The "font_text/" prefix matches the asset folder listed above. The same path is
                // stored in textData, so reopening the sticker can load the font again at the
                // restore step.
                Typeface tf = TypefaceCache.getTypeface(activity, "font_text/" + fontNames[pos]);
                if (tf != null) {
                    textEditor.setTypeface(tf);
                }
                textData.setTextFont("font_text/" + fontNames[pos], activity);
            }
        });
        final RelativeLayout kbContainer = (RelativeLayout) layout.findViewById(beauty.picshop.filters.selfie.R.id.text_lib_container);

        final RelativeLayout mainLayout = (RelativeLayout) layout.findViewById(beauty.picshop.filters.selfie.R.id.text_lib_main_layout);
        // Match the tool container's height to the space taken by the soft keyboard.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // Layout height minus visible frame height is the height the keyboard covers. For
                // example, 1920 minus a 1100-pixel frame gives 820, so kbContainer becomes 820
                // high. A gap of 150 or less counts as no keyboard and leaves the container as it
                // is.
                int heightDiff = mainLayout.getHeight();
                Rect r = new Rect();
                mainLayout.getWindowVisibleDisplayFrame(r);
                heightDiff -= (r.bottom - r.top);
                if (heightDiff > 150) {
                    // Assigning only when the height differs matters because requestLayout
                    // triggers another global layout pass; setting it every time would keep
                    // re-laying out.
                    if (kbContainer.getLayoutParams().height != heightDiff) {
                        kbContainer.getLayoutParams().height = heightDiff;
                        kbContainer.requestLayout();
                    }
                }
            }
        });
        textEditor.requestFocus();
        textEditor.addTextChangedListener(new TextChangeWatcher());

        textEditor.setFocusableInTouchMode(true);
        // Lifting a finger on the editor switches back to keyboard mode; returning false lets the
        // EditText still handle the touch for cursor and focus.
        textEditor.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                if (MotionEvent.ACTION_UP == event.getAction()) {
                    showPanel(0);
                }
                return false;
            }
        });

        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(textEditor, 0);


        bgColorGrid = (GridView) layout.findViewById(beauty.picshop.filters.selfie.R.id.gridViewBackgroundColor);
        bgColorGrid.setAdapter(new ColorSwatchAdapter(activity, TextData.bgColorSentinel));
        bgColorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid items are Integer colours. The editor shows getBackgroundColorFinal instead
                // of the raw pick, so the background opacity chosen on the seek bar is kept.
                textData.setBackgroundColor((Integer)bgColorGrid.getItemAtPosition(position));
                textEditor.setBackgroundColor(textData.getBackgroundColorFinal());
            }
        });

        colorGrid = (GridView) layout.findViewById(beauty.picshop.filters.selfie.R.id.gridViewColor);
        colorGrid.setAdapter(new ColorSwatchAdapter(activity, Color.WHITE));
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int color = (Integer) colorGrid.getItemAtPosition(position);
                // The colour that textData.setTextColor returns is the value shown in the editor,
                // so the preview and textData match.
                textEditor.setTextColor(textData.setTextColor(color));
            }
        });

        return layout;
    }

    /**
     * Clears each cached typeface entry and then the list itself. Both steps check for null first,
     * because onCreateView may not have created the adapter.
     */
    @Override
    public void onDestroy() {
        if(fontAdapter != null){
            if(fontAdapter.typefaces != null){
                int lenFont = fontAdapter.typefaces.size();
                for(int i=0; i<lenFont; i++){
                    fontAdapter.typefaces.set(i, null);
                }
            }
            fontAdapter.typefaces = null;
        }
        super.onDestroy();
    }

    /**
     * Keeps textData.message in step with the editor on every change; an empty editor is stored as
     * "Preview Text", which the OK handler treats as no text.
     */
    class TextChangeWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            String txt = s.toString();
            // Non-zero for any non-empty string, so only an empty editor takes the placeholder
            // branch.
            if (txt.compareToIgnoreCase("") != 0) {
                txt = s.toString();
            } else {
                txt = "Preview Text";
            }
            textData.message = txt;
        }
    }

    class ToolbarClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {

            int id = v.getId();
            if (id == beauty.picshop.filters.selfie.R.id.text_lib_font) {
                AdManager.hideKeyboard(TextEditFragment.this.getActivity());
                showPanel(1);
            } else if (id == beauty.picshop.filters.selfie.R.id.text_lib_keyboard) {
                showPanel(0);
                InputMethodManager inputMethodManager = (InputMethodManager) TextEditFragment.this.activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);

            } else if (id == beauty.picshop.filters.selfie.R.id.text_lib_color) {
                InputMethodManager imm = (InputMethodManager) TextEditFragment.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textEditor.getWindowToken(), 0);
                showPanel(2);
            } else if (id == beauty.picshop.filters.selfie.R.id.text_lib_bg_color) {
                InputMethodManager imm = (InputMethodManager) TextEditFragment.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textEditor.getWindowToken(), 0);
                showPanel(3);
            } else if (id == beauty.picshop.filters.selfie.R.id.text_lib_align) {
                // Pre-increment, then modulo 3: from alignIndex 2 this passes 0, and
                // applyAlignment resets alignIndex to 0, so taps cycle left, center, right, left.
                applyAlignment(++alignIndex % 3);

            } else if (id == beauty.picshop.filters.selfie.R.id.text_lib_ok) {
                String text = textData.message;
                // Rejects the placeholder, in any letter case, and empty text. A user who types
                // exactly "Preview Text" is therefore refused too.
                if (text.compareToIgnoreCase("Preview Text") == 0
                        || text.length() == 0 ) {

                    // activity is fetched again if it is null, so the Toast still gets a context.
                    if (activity == null) {
                        activity = getActivity();
                    }

                    Toast toast = Toast.makeText(activity,
                            getString(beauty.picshop.filters.selfie.R.string.canvas_text_enter_text), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    return;
                }

                if(text.length() == 0){
                    textData.message="Preview Text";
                } else {
                    textData.message=text;
                }

                // With no listener set, OK only hides the keyboard and the edited textData goes
                // nowhere.
                if (textApplyListener != null) {
                    textApplyListener.onTextApply(textData);
                }
                InputMethodManager imm = (InputMethodManager) TextEditFragment.this.activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textEditor.getWindowToken(), 0);
            }
        }
    }

    class OpacitySeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int id = seekBar.getId();
            if (id == beauty.picshop.filters.selfie.R.id.seekbar_text_color_opacity) {
                // Paint alpha runs from 0 to 255, so progress outside that range is ignored.
                if (progress < 0 || progress > 255) {
                    return;
                }
                // setAlpha changes only the alpha of the paint colour, and the editor is given the
                // full colour including that alpha.
                textData.textPaint.setAlpha(progress);
                textEditor.setTextColor(textData.textPaint.getColor());
            } else if (id == beauty.picshop.filters.selfie.R.id.seekbar_text_background_color_opacity) {
                if (progress < 0 || progress > 255) {
                    return;
                }
                // The background alpha is kept apart from the background colour;
                // getBackgroundColorFinal supplies the colour the editor shows.
                textData.setBackgroundAlpha(progress);
                textEditor.setBackgroundColor(textData.getBackgroundColorFinal());

            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

    }

    /**
     * Called from the OK button with textData once the text is neither empty nor the placeholder.
     */
    public interface OnTextApplyListener {

        void onTextApply(TextData data);
    }

}
