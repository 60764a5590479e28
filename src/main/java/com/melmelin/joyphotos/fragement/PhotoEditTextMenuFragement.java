/*
 * Provides the text-overlay menu for one photo in an editing list. It reads and writes the text
 * settings (color, size, print toggle, caption text, font) of the entry at index mPosition in the
 * shared list from AppGlobalVariable.getInstance().getDrr(), then tells the hosting activity
 * through OnTextMenuClickListener so it can redraw. onCreateView inflates the layout, looks up the
 * views, sizes the color grid and attaches the listeners. Button clicks either notify the activity
 * directly or open a caption dialog or a size dialog, and those dialogs write back only when
 * confirmed. The caption dialog chains three spinners so each choice sets the next list, and it
 * can also fill the text from the photo's EXIF date. setmPosition must be called before the view
 * is created, because findViews already reads the entry at mPosition.
 */
package com.melmelin.joyphotos.fragement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.adapter.FontAdapter;
import com.melmelin.joyphotos.adapter.PhotoEditTextColorAdapter;
import com.melmelin.joyphotos.util.AppConstants;
import com.melmelin.joyphotos.util.AppGlobalVariable;
import com.melmelin.joyphotos.util.MultiFunction;

import java.io.IOException;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Menu fragment for editing a photo's text; the hosting activity must implement
 * OnTextMenuClickListener or attaching fails.
 */
public class PhotoEditTextMenuFragement extends Fragment {

	/** Activity callback interface */
	OnTextMenuClickListener mCallback;
	// rootView
	private View rootView;
	// 選項
	private ImageView photoEditTextBack, photoEditTextChangeIsPrintDate, photoEditMove, photoEditTextText;
	private LinearLayout photoEditTextSizeLinearLayout;
	/**
	 * Label showing the current text size; it is refreshed from the model when the size dialog is
	 * confirmed.
	 */
	private TextView photoEditTextSize;
	/**
	 * Single-row grid of color swatches, with one column per entry of
	 * AppConstants.getTextColorList().
	 */
	private GridView photoEditTextColorGridView;
	// Adapter
	private PhotoEditTextColorAdapter photoEditTextColorAdapter;
	// Data
	private int mPosition;
	// TextDialog用
	private SpinnerAdapter adaptBibleVerseType1, adaptBibleVerseType2, adaptBibleVerseType3;
	/**
	 * Row chosen in the first spinner of the caption dialog; the second spinner's listener uses it
	 * as the first index into the three-level verse table.
	 */
	private int textDialogBibleVerseType1Position;

	/** 對應接口 */
	public interface OnTextMenuClickListener {
		/**
		 * Called after each change this menu makes to the shared entry, and for back and move
		 * clicks, with the view that triggered it so the activity can tell the cases apart by id.
		 */
		public void onTextMenuClick(View view);
	}

	/**
	 * The call order matters: findViews must run before setLinstener, because the listeners are
	 * attached to the views it looks up, and both need rootView from the inflate step.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.photo_edit_text_menu_layout, container, false);
		defaultSetting();
		queryDataBase();
		findViews();
		initData();
		setSystemServices();
		setLinstener();
		return rootView;
	}

	// 判定Activity有沒有實作OnTextMenuClickListener
	public void onAttach(Activity activity) {// 在fragement附著到activity的時候，判定Activity有沒有實作OnTextMenuClickListener
		super.onAttach(activity);
		try {
			// The cast is checked at attach time rather than at the first click, so mCallback is
			// set before onCreateView runs.
			mCallback = (OnTextMenuClickListener) activity;
		} catch (ClassCastException e) {
			// Rethrown with the activity's description so the error names the host that lacks the
			// interface.
			throw new ClassCastException(activity.toString() + " must implement OnTextMenuClickListener");
		}
	}

	private void defaultSetting() {

	}

	private void queryDataBase() {

	}

	private void findViews() {
		photoEditTextBack = (ImageView) rootView.findViewById(R.id.photoEditTextBack);
		photoEditTextChangeIsPrintDate = (ImageView) rootView.findViewById(R.id.photoEditTextChangeIsPrintDate);
		photoEditMove = (ImageView) rootView.findViewById(R.id.photoEditMove);
		photoEditTextText = (ImageView) rootView.findViewById(R.id.photoEditTextText);
		photoEditTextSizeLinearLayout = (LinearLayout) rootView.findViewById(R.id.photoEditTextSizeLinearLayout);
		photoEditTextSize = (TextView) rootView.findViewById(R.id.photoEditTextSize);
		// Reads the entry at mPosition, so setmPosition must already have been called; with the
		// default 0 the first entry is shown, and an index outside the list throws here.
		photoEditTextSize.setText(String.valueOf(AppGlobalVariable.getInstance().getDrr().get(mPosition).getDateTimeTextSize()));
		photoEditTextColorGridView = (GridView) rootView.findViewById(R.id.photoEditTextColorGridView);
		// 設定GridView
		int padding = 6;
		Resources resources = getResources();
		// The first swatch's drawable sets the column width for every swatch, so all color
		// drawables are expected to share its intrinsic width.
		Drawable drawable = resources.getDrawable(AppConstants.getTextColorList().get(0).getTextColorPhoto());
		int itemWidth = drawable.getIntrinsicWidth();
		// 設定GridView容器把所有項目寬度加在一起，才不會放不下或著跑掉
		LinearLayout.LayoutParams gridViewParma = new LinearLayout.LayoutParams(AppConstants.getTextColorList().size() * (itemWidth + padding),
				LinearLayout.LayoutParams.MATCH_PARENT);
		// The grid is given the full row width: count times (item width plus spacing). With 8
		// colors and 40-pixel drawables that is 8 × 46 = 368 pixels, so all swatches fit on one
		// line instead of wrapping.
		photoEditTextColorGridView.setLayoutParams(gridViewParma);
		photoEditTextColorGridView.setColumnWidth(itemWidth);
		photoEditTextColorGridView.setHorizontalSpacing(padding);
		// NO_STRETCH keeps columns at exactly itemWidth so the computed width stays correct;
		// setting the column count to the list size forces a single row.
		photoEditTextColorGridView.setStretchMode(GridView.NO_STRETCH);
		photoEditTextColorGridView.setNumColumns(AppConstants.getTextColorList().size());
		photoEditTextColorAdapter = new PhotoEditTextColorAdapter(getActivity(), AppConstants.getTextColorList());
		photoEditTextColorGridView.setAdapter(photoEditTextColorAdapter);
	}

	private void initData() {

	}

	private void setSystemServices() {

	}

	private void setLinstener() {
		photoEditTextBack.setOnClickListener(new ClickListener());
		photoEditTextChangeIsPrintDate.setOnClickListener(new ClickListener());
		photoEditMove.setOnClickListener(new ClickListener());
		photoEditTextText.setOnClickListener(new ClickListener());
		photoEditTextSizeLinearLayout.setOnClickListener(new ClickListener());
		photoEditTextColorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking the color that is already set returns early, so no callback fires and
				// the activity does not redraw for a no-op.
				if (AppGlobalVariable.getInstance().getDrr().get(mPosition).getDateTimeColor()
						.equals(AppConstants.getTextColorList().get(position).getColor()))
					return;
				// 將資料庫的屬性記錄
				AppGlobalVariable.getInstance().getDrr().get(mPosition).setDateTimeColor(AppConstants.getTextColorList()
						.get(position).getColor());
				// The grid itself is passed as the view, so the activity recognizes a color change
				// by the grid's id.
				mCallback.onTextMenuClick(photoEditTextColorGridView);
			}
		});
	}

	/**
	 * Selects which entry of the shared list this menu edits; all later reads and writes go
	 * through this index.
	 */
	public void setmPosition(int position) {
		mPosition = position;
	}

	/**
	 * Builds a fresh dialog each time it opens. Nothing is written to the shared entry unless the
	 * set button is pressed, so cancelling leaves the text and font unchanged.
	 */
	private void showTextDialog() {
		final Dialog textDialog = new Dialog(getActivity());
		textDialog.setTitle(getResources().getString(R.string.enter_text));
		textDialog.setContentView(R.layout.text_dialog_layout);
		final Button setTextButton = (Button) textDialog.findViewById(R.id.setTextButton);
		final Button cancelTextButton = (Button) textDialog.findViewById(R.id.cancelTextButton);
		final EditText editText = (EditText) textDialog.findViewById(R.id.editText);
		// The edit box starts with the entry's current caption text.
		editText.setText(AppGlobalVariable.getInstance().getDrr().get(mPosition).getPictureDateTime());
		RadioGroup applyTextRadioGroup = (RadioGroup) textDialog.findViewById(R.id.applyTextRadioGroup);
		final RadioButton applyBibleVerse = (RadioButton) textDialog.findViewById(R.id.applyBibleVerse);
		// Only a selected city id of 1 or 2 keeps the verse option visible; -1, 0 and any other
		// value hide it, which leaves only the date option.
		switch(AppGlobalVariable.getInstance().getSelectCityDataId()){
		case 1:
		case 2:
			break;
		case -1:
		case 0:
		default:
			applyBibleVerse.setVisibility(View.GONE);
			break;
		}
		final LinearLayout applyBibleVerseTypeLinearLayout = (LinearLayout) textDialog.findViewById(R.id.applyBibleVerseTypeLinearLayout);
		final Spinner applyBibleVerseType1Spinner = (Spinner) textDialog.findViewById(R.id.applyBibleVerseType1Spinner);
		final Spinner applyBibleVerseType2Spinner = (Spinner) textDialog.findViewById(R.id.applyBibleVerseType2Spinner);
		final Spinner applyBibleVerseType3Spinner = (Spinner) textDialog.findViewById(R.id.applyBibleVerseType3Spinner);
		final Button applyTextButton = (Button) textDialog.findViewById(R.id.applyTextButton);
		// Shows the three verse spinners only while the verse option is checked; choosing the date
		// option hides them again.
		applyTextRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
				case R.id.applyBibleVerse:
					applyBibleVerseTypeLinearLayout.setVisibility(View.VISIBLE);
					break;
				case R.id.applyDate:
					applyBibleVerseTypeLinearLayout.setVisibility(View.GONE);
					break;
				}
			}
		});
		final String[] bibleVerseType1 = getResources().getStringArray(R.array.bible_verse_type1_array);
		adaptBibleVerseType1 = new SpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, bibleVerseType1);
		adaptBibleVerseType1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		applyBibleVerseType1Spinner.setAdapter(adaptBibleVerseType1);
		// Each inner array is the second-level list for one first-level choice and is indexed by
		// the first spinner's position, so there must be one inner array per first-level item.
		final String[][] bibleVerseType2 = { getResources().getStringArray(R.array.bible_verse_type2_array_1),
				getResources().getStringArray(R.array.bible_verse_type2_array_2),
				getResources().getStringArray(R.array.bible_verse_type2_array_3),
				getResources().getStringArray(R.array.bible_verse_type2_array_4),
				getResources().getStringArray(R.array.bible_verse_type2_array_5) };
		adaptBibleVerseType2 = new SpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, bibleVerseType2[0]);
		adaptBibleVerseType2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		applyBibleVerseType2Spinner.setAdapter(adaptBibleVerseType2);
		// Indexed as [first choice][second choice]. Row 0 holds a single entry. Rows 1 to 4 start
		// with an entry joined from the arrays that follow, then list those arrays one by one; for
		// example, row 2 holds the join of arrays 7–11 followed by arrays 7, 8, 9, 10 and 11, six
		// entries in all. Each row's length must equal the length of the matching second-level
		// array, or a second-spinner position would run past the row.
		final String[][][] bibleVerseType3 = {
				{ MultiFunction.join(getResources().getStringArray(R.array.bible_verse_type3_array_1),
						getResources().getStringArray(R.array.bible_verse_type3_array_2),getResources().getStringArray(R.array.bible_verse_type3_array_3),
						getResources().getStringArray(R.array.bible_verse_type3_array_4),getResources().getStringArray(R.array.bible_verse_type3_array_5),
						getResources().getStringArray(R.array.bible_verse_type3_array_6),getResources().getStringArray(R.array.bible_verse_type3_array_7),
						getResources().getStringArray(R.array.bible_verse_type3_array_8),getResources().getStringArray(R.array.bible_verse_type3_array_9),
						getResources().getStringArray(R.array.bible_verse_type3_array_10),getResources().getStringArray(R.array.bible_verse_type3_array_11),
						getResources().getStringArray(R.array.bible_verse_type3_array_12),getResources().getStringArray(R.array.bible_verse_type3_array_13),
						getResources().getStringArray(R.array.bible_verse_type3_array_14),getResources().getStringArray(R.array.bible_verse_type3_array_15),
						getResources().getStringArray(R.array.bible_verse_type3_array_16),getResources().getStringArray(R.array.bible_verse_type3_array_17),
						getResources().getStringArray(R.array.bible_verse_type3_array_18),getResources().getStringArray(R.array.bible_verse_type3_array_19),
						getResources().getStringArray(R.array.bible_verse_type3_array_20),getResources().getStringArray(R.array.bible_verse_type3_array_21), 
						getResources().getStringArray(R.array.bible_verse_type3_array_22),getResources().getStringArray(R.array.bible_verse_type3_array_23)) },
				{ MultiFunction.join(getResources().getStringArray(R.array.bible_verse_type3_array_1),
						getResources().getStringArray(R.array.bible_verse_type3_array_2),getResources().getStringArray(R.array.bible_verse_type3_array_3),
						getResources().getStringArray(R.array.bible_verse_type3_array_4),getResources().getStringArray(R.array.bible_verse_type3_array_5),
						getResources().getStringArray(R.array.bible_verse_type3_array_6)),
						getResources().getStringArray(R.array.bible_verse_type3_array_1),
						getResources().getStringArray(R.array.bible_verse_type3_array_2),getResources().getStringArray(R.array.bible_verse_type3_array_3),
						getResources().getStringArray(R.array.bible_verse_type3_array_4),getResources().getStringArray(R.array.bible_verse_type3_array_5),
						getResources().getStringArray(R.array.bible_verse_type3_array_6),},
				{ MultiFunction.join(getResources().getStringArray(R.array.bible_verse_type3_array_7),
						getResources().getStringArray(R.array.bible_verse_type3_array_8),getResources().getStringArray(R.array.bible_verse_type3_array_9),
						getResources().getStringArray(R.array.bible_verse_type3_array_10),getResources().getStringArray(R.array.bible_verse_type3_array_11)),
						getResources().getStringArray(R.array.bible_verse_type3_array_7),
						getResources().getStringArray(R.array.bible_verse_type3_array_8),getResources().getStringArray(R.array.bible_verse_type3_array_9),
						getResources().getStringArray(R.array.bible_verse_type3_array_10),getResources().getStringArray(R.array.bible_verse_type3_array_11),},
				{ MultiFunction.join(getResources().getStringArray(R.array.bible_verse_type3_array_12),
						getResources().getStringArray(R.array.bible_verse_type3_array_13),getResources().getStringArray(R.array.bible_verse_type3_array_14),
						getResources().getStringArray(R.array.bible_verse_type3_array_15),getResources().getStringArray(R.array.bible_verse_type3_array_16),
						getResources().getStringArray(R.array.bible_verse_type3_array_17),getResources().getStringArray(R.array.bible_verse_type3_array_18),
						getResources().getStringArray(R.array.bible_verse_type3_array_19)), 
						getResources().getStringArray(R.array.bible_verse_type3_array_12),
						getResources().getStringArray(R.array.bible_verse_type3_array_13),getResources().getStringArray(R.array.bible_verse_type3_array_14),
						getResources().getStringArray(R.array.bible_verse_type3_array_15),getResources().getStringArray(R.array.bible_verse_type3_array_16),
						getResources().getStringArray(R.array.bible_verse_type3_array_17),getResources().getStringArray(R.array.bible_verse_type3_array_18),
						getResources().getStringArray(R.array.bible_verse_type3_array_19),},
				{ MultiFunction.join(getResources().getStringArray(R.array.bible_verse_type3_array_20),
						getResources().getStringArray(R.array.bible_verse_type3_array_21), getResources().getStringArray(R.array.bible_verse_type3_array_22),
						getResources().getStringArray(R.array.bible_verse_type3_array_23)),
						getResources().getStringArray(R.array.bible_verse_type3_array_20),
						getResources().getStringArray(R.array.bible_verse_type3_array_21), getResources().getStringArray(R.array.bible_verse_type3_array_22),
						getResources().getStringArray(R.array.bible_verse_type3_array_23),} };
		// The initial third list is bibleVerseType3[0][0], which matches the first entries of the
		// two spinners above.
		adaptBibleVerseType3 = new SpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, bibleVerseType3[0][0]);
		adaptBibleVerseType3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		applyBibleVerseType3Spinner.setAdapter(adaptBibleVerseType3);
		applyBibleVerseType1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
				// Gives the second spinner the list that belongs to the chosen first-level item,
				// replacing the previous adapter.
				adaptBibleVerseType2 = new SpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, bibleVerseType2[position]);
				adaptBibleVerseType2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				applyBibleVerseType2Spinner.setAdapter(adaptBibleVerseType2);
				// Saved so the second spinner's listener can pick the row, because the third list
				// depends on both positions.
				textDialogBibleVerseType1Position = position;
			}

			public void onNothingSelected(AdapterView<?> spinner) {

			}
		});
		applyBibleVerseType2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
				// Looks up the row with the stored first position and the column with this
				// position. For example, first choice 2 and second choice 3 give
				// bibleVerseType3[2][3], which is array 9.
				adaptBibleVerseType3 = new SpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item,
						bibleVerseType3[textDialogBibleVerseType1Position][position]);
				adaptBibleVerseType3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				applyBibleVerseType3Spinner.setAdapter(adaptBibleVerseType3);
			}

			public void onNothingSelected(AdapterView<?> spinner) {

			}
		});
		applyTextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no option checked, neither case matches and the edit box is left as it is.
				// The chosen text only goes into the edit box; the set button is what saves it.
				switch (applyTextRadioGroup.getCheckedRadioButtonId()) {
				case R.id.applyBibleVerse:
					// Takes the currently selected verse from the third spinner as a string.
					editText.setText(applyBibleVerseType3Spinner.getSelectedItem().toString());
					break;
				case R.id.applyDate:
					// 讀取圖片資訊中的拍攝資訊
					editText.setText(readPictureDateTime(AppGlobalVariable.getInstance().getDrr().get(mPosition).getImagePath()));
					break;
				}
			}
		});
		Spinner textFontsSpinner = (Spinner)textDialog.findViewById(R.id.textFontsSpinner);
		FontAdapter adapter = new FontAdapter(getActivity(), android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_dropdown_item, AppConstants.getFontList());
	    textFontsSpinner.setAdapter(adapter);
	    // Preselects the entry's current font in the spinner by looking it up in the adapter.
	    textFontsSpinner.setSelection(adapter.getPosition(AppGlobalVariable.getInstance().getDrr().get(mPosition).getFontData()));
		setTextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppGlobalVariable.getInstance().getDrr().get(mPosition).setPictureDateTime(editText.getText().toString());
				// The font is resolved by the spinner's position in AppConstants.getFontList(), so
				// the adapter and that list must stay in the same order.
				AppGlobalVariable.getInstance().getDrr().get(mPosition).setFontData(AppConstants.getFontList().get(textFontsSpinner.getSelectedItemPosition()));
				// The callback runs before dismiss, so the new text and font are already stored
				// when the activity redraws.
				mCallback.onTextMenuClick(v);
				textDialog.dismiss();
			}
		});
		cancelTextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				textDialog.dismiss();
			}
		});
		textDialog.show();
	}

	/**
	 * Array adapter that keeps its own reference to the items array and applies the app's text
	 * style to each row.
	 */
	private class SpinnerAdapter extends ArrayAdapter<String> {
		Context context;
		String[] items = new String[] {};

		public SpinnerAdapter(final Context context, final int textViewResourceId, final String[] objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
			this.context = context;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
			tv.setText(items[position]);
			tv.setTextAppearance(getContext(), R.style.share_order_layout_EditText_styles);
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
			// Sets the text only when position is inside the array; otherwise a reused view keeps
			// whatever text it had.
			if (items.length > position) {
				tv.setText(items[position]);
			}
			tv.setTextAppearance(getContext(), R.style.share_order_layout_EditText_styles);
			return convertView;
		}
	}
	
	/**
	 * Size dialog that works like the caption dialog: the chosen size is stored only on set, and
	 * cancel discards it.
	 */
	private void showNumberPickerDialog(){
		final Dialog numberPickerDialog = new Dialog(getActivity());
		numberPickerDialog.setTitle(getResources().getString(R.string.text_size));
		numberPickerDialog.setContentView(R.layout.number_picker_dialog_layout);
		final Button setButton = (Button) numberPickerDialog.findViewById(R.id.setButton);
		final Button cancelButton = (Button) numberPickerDialog.findViewById(R.id.cancelButton);
		final NumberPicker numberPicker = (NumberPicker) numberPickerDialog.findViewById(R.id.numberPicker);
		// The range runs from 1 up to Integer.MAX_VALUE, so a size of zero or below cannot be
		// picked. With wrapping off, scrolling stops at the ends instead of jumping from 1 to the
		// maximum.
		numberPicker.setMaxValue(Integer.MAX_VALUE);
		numberPicker.setMinValue(1);
		numberPicker.setWrapSelectorWheel(false);
		// Starts on the entry's current size.
		numberPicker.setValue(AppGlobalVariable.getInstance().getDrr().get(mPosition).getDateTimeTextSize());
		setButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppGlobalVariable.getInstance().getDrr().get(mPosition).setDateTimeTextSize(numberPicker.getValue());
				// The label is refreshed from the model rather than from the picker, so it shows
				// exactly what was stored.
				photoEditTextSize.setText(String.valueOf(AppGlobalVariable.getInstance().getDrr().get(mPosition).getDateTimeTextSize()));
				mCallback.onTextMenuClick(v);
				numberPickerDialog.dismiss();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				numberPickerDialog.dismiss();
			}
		});
		numberPickerDialog.show();
	}

	/**
	 * One listener class serves all five menu views and branches on the clicked view's id; an id
	 * that is not listed does nothing.
	 */
	private class ClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.photoEditTextBack:
				mCallback.onTextMenuClick(v);
				break;
			case R.id.photoEditTextChangeIsPrintDate:
				// Flips the print flag, so true becomes false and false becomes true, and then the
				// activity is told to redraw.
				if (AppGlobalVariable.getInstance().getDrr().get(mPosition).getIsPrintText())
					AppGlobalVariable.getInstance().getDrr().get(mPosition).setIsPrintText(false);
				else
					AppGlobalVariable.getInstance().getDrr().get(mPosition).setIsPrintText(true);
				mCallback.onTextMenuClick(v);
				break;
			case R.id.photoEditMove:
				// Move makes no change here; the activity receives the view and acts on its id.
				mCallback.onTextMenuClick(v);
				break;
			case R.id.photoEditTextText:
				// The text and size buttons do not call back directly; their dialogs notify the
				// activity when confirmed.
				showTextDialog();
				break;
			case R.id.photoEditTextSizeLinearLayout:
				showNumberPickerDialog();
				break;
			}
		}
	}

	/**
	 * Returns the EXIF DateTime of the image as formatted by MultiFunction.dateDateFormat, or an
	 * empty string when the tag is missing or the file cannot be read.
	 */
	private String readPictureDateTime(String fileName) {
		String date = "";
		try {
			ExifInterface exif = new ExifInterface(fileName);
			// 讀取圖片中相關資料
			if (exif.getAttribute(ExifInterface.TAG_DATETIME) != null)
				date = MultiFunction.dateDateFormat(exif.getAttribute(ExifInterface.TAG_DATETIME));
		} catch (IOException e) {
			// A read error is only logged, so the caller still gets the empty default.
			e.printStackTrace();
		}
		return date;
	}
}
