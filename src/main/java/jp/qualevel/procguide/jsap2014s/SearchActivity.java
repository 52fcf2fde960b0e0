/*
 * Collects session search conditions from five spinners and four text fields, then starts
 * SearchResultActivity with them bundled in one SearchCondition. Each spinner's choices are loaded
 * from SessionDao or PlaceDao, with an unspecified entry inserted at index 0. That index is what
 * isBlankKeyword tests and what the clear button restores. The search button refuses to run when
 * every spinner is at index 0 and every text field is blank, and shows an alert instead.
 */
package jp.qualevel.procguide.jsap2014s;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import jp.qualevel.procguide.adapter.CategorySpinnerAdapter;
import jp.qualevel.procguide.adapter.PlaceSpinnerAdapter;
import jp.qualevel.procguide.dao.PlaceDao;
import jp.qualevel.procguide.dao.SessionDao;
import jp.qualevel.procguide.model.Place;
import jp.qualevel.procguide.model.SearchCondition;
import jp.qualevel.procguide.model.SessionCategory;
import jp.qualevel.procguide.util.DateUtils;
import jp.qualevel.procguide.util.StringUtils;

/**
 * 発表検索クラス
 */
public final class SearchActivity extends CommonMenuActivity implements
		View.OnFocusChangeListener, View.OnClickListener {

	private Spinner _categorySpinner;
	private Spinner _dateSpinner;
	private Spinner _placeSpinner;
	private Spinner _largeSecSpinner;
	private Spinner _smallSecSpinner;
	private EditText _searchPresenter;
	private EditText _searchSeminarDetailTitle;
	private EditText _searchAuthor;
	private EditText _searchAffiliation;
	private ImageButton _clearButton;
	private ImageButton _searchButton;
	/**
	 * Raw dates from SessionDao in yyyy/MM/dd form, kept at the same positions as the formatted
	 * labels in the date spinner, so a selected position maps back to the stored value.
	 */
	private ArrayList<String> _dateList;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView and filled with setFeatureInt
		// after it. requestWindowFeature throws once the content has been set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.search);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.search_window_title);
		TextView window_title = (TextView) findViewById(R.id.window_title);
		window_title.setText(getString(R.string.dashboard_menu_programsearch));

		_categorySpinner = (Spinner) findViewById(R.id.search_category);
		_dateSpinner = (Spinner) findViewById(R.id.search_date);
		_placeSpinner = (Spinner) findViewById(R.id.search_place);
		_largeSecSpinner = (Spinner) findViewById(R.id.search_largesec);
		_smallSecSpinner = (Spinner) findViewById(R.id.search_smallsec);
		_searchPresenter = (EditText) findViewById(R.id.search_presenter);
		_searchSeminarDetailTitle = (EditText) findViewById(R.id.search_seminardetail_title);
		_searchAuthor = (EditText) findViewById(R.id.search_author);
		_searchAffiliation = (EditText) findViewById(R.id.search_affiliation);
		_clearButton = (ImageButton) findViewById(R.id.clear_btn);
		_searchButton = (ImageButton) findViewById(R.id.search_btn);

		// Set on focus change listener
		_searchPresenter.setOnFocusChangeListener(this);
		_searchSeminarDetailTitle.setOnFocusChangeListener(this);
		_searchAuthor.setOnFocusChangeListener(this);
		_searchAffiliation.setOnFocusChangeListener(this);

		// Set on click listener
		_clearButton.setOnClickListener(this);
		_searchButton.setOnClickListener(this);

		// Add choose category list
		SessionDao seminarDao = new SessionDao(this);
		// Categories come from the unique values in the session data. The returned list is changed
		// in place to put the sentinel first.
		ArrayList<SessionCategory> categoryList = seminarDao.uniqueCategories();
		SessionCategory noCategory = new SessionCategory();
		noCategory.setCode("0");
		noCategory.setName(getString(R.string.label_unspecified));
		// The sentinel category has code 0 and the unspecified label, so the spinner starts on no
		// category.
		categoryList.add(0, noCategory);
		ArrayAdapter<SessionCategory> categoryAdapter;
		categoryAdapter = new CategorySpinnerAdapter(this, categoryList);
		categoryAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_categorySpinner.setPrompt(getString(R.string.program_session_section));
		_categorySpinner.setAdapter(categoryAdapter);

		// Add choose largesec list
		ArrayList<String> largeSectionList = new ArrayList<String>();
		largeSectionList = seminarDao.uniqueLargeDeps();
		largeSectionList.add(0, getString(R.string.label_unspecified));
		ArrayAdapter<String> largeSecAdapter;
		largeSecAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, largeSectionList);
		largeSecAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_largeSecSpinner
				.setPrompt(getString(R.string.program_session_largesec));
		_largeSecSpinner.setAdapter(largeSecAdapter);

		// Add choose smallsec list
		ArrayList<String> smallSectionList = new ArrayList<String>();
		smallSectionList = seminarDao.uniqueStringSmallDeps();
		smallSectionList.add(0, getString(R.string.label_unspecified));
		ArrayAdapter<String> smallSecAdapter;
		smallSecAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, smallSectionList);
		smallSecAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_smallSecSpinner
				.setPrompt(getString(R.string.program_session_smallsec));
		_smallSecSpinner.setAdapter(smallSecAdapter);

		// Add choose day list
		_dateList = seminarDao.uniqueDates();
		ArrayList<String> screenDateList = new ArrayList<String>();
		// Each date is parsed as yyyy/MM/dd and turned into screen text. The loop runs before the
		// unspecified label is added, so the label is never parsed as a date.
		for (String uniqueDate : _dateList) {
			screenDateList.add(DateUtils.getScreenDate(DateUtils.string2Date(
					uniqueDate, "yyyy/MM/dd")));
		}
		// Both lists get the label at index 0 together, which keeps them aligned. For example,
		// with dates A and B, position 2 shows the screen text of B and reads B from _dateList.
		_dateList.add(0, getString(R.string.label_unspecified));
		screenDateList.add(0, getString(R.string.label_unspecified));
		ArrayAdapter<String> dateAdapter;
		dateAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, screenDateList);
		dateAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_dateSpinner.setPrompt(getString(R.string.program_session_date));
		_dateSpinner.setAdapter(dateAdapter);

		// Add choose place list
		PlaceDao placeDao = new PlaceDao(this);
		ArrayList<Place> placeList = placeDao.list();
		Place noPlace = new Place();
		noPlace.setPlaceCode("0");
		noPlace.setHallJa(getString(R.string.label_unspecified));
		// The unspecified place has code 0 and carries the label in its HallJa field.
		placeList.add(0, noPlace);
		ArrayAdapter<Place> placeAdapter;
		placeAdapter = new PlaceSpinnerAdapter(this, placeList);
		_placeSpinner.setPrompt(getString(R.string.program_session_place));
		_placeSpinner.setAdapter(placeAdapter);

	}

	/** OnFocusChangeListener */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// When a text field loses focus, the keyboard is hidden for that field's window.
		if (!hasFocus) {
			// keyboard close
			InputMethodManager objInputMethod = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			objInputMethod.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** OnClickListener */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			// A form left entirely at its defaults is rejected with an alert whose OK button only
			// closes it.
			if (isBlankKeyword()) {
				AlertDialog.Builder objAlert = new AlertDialog.Builder(this);
				objAlert.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});
				objAlert.setMessage(R.string.msg_keyword_blank);
				objAlert.show();
			} else {
				// Sending the search data and go to search_result page
				Intent intent;
				intent = new Intent(this, SearchResultActivity.class);
				SearchCondition condition = new SearchCondition();
				SessionCategory category = (SessionCategory) _categorySpinner
						.getSelectedItem();
				// A selection counts as unspecified when its text equals the label, not when it
				// sits at a given position. A matching choice leaves that condition unset.
				if (!getString(R.string.label_unspecified).equals(
						category.getName()))
					condition.setCategory(category.getCode());
				String largeSection = (String) _largeSecSpinner
						.getSelectedItem();
				if (!getString(R.string.label_unspecified).equals(largeSection))
					condition.setLargeSection(largeSection);
				String smallSection = (String) _smallSecSpinner
						.getSelectedItem();
				if (!getString(R.string.label_unspecified).equals(smallSection))
					condition.setSmallSection(smallSection);
				// The date is read from _dateList at the spinner's position, so the condition gets
				// the raw yyyy/MM/dd value rather than the screen text.
				String selectedDate = _dateList
						.get(_dateSpinner.getSelectedItemPosition());
				if (!getString(R.string.label_unspecified).equals(selectedDate))
					condition.setDate(selectedDate);
				Place place = (Place) _placeSpinner.getSelectedItem();
				// A place counts as unspecified when getScreenPlace returns the label text.
				// Otherwise its id, not its code, goes into the condition.
				if (!getString(R.string.label_unspecified).equals(
						place.getScreenPlace()))
					condition.setPlaceId(place.getId());
				// Text fields are copied without any check, so an empty field becomes an empty
				// string in the condition.
				condition.setPresenter(_searchPresenter.getText().toString());
				condition.setSemiarDetailTitle(_searchSeminarDetailTitle
						.getText().toString());
				condition.setAuthor(_searchAuthor.getText().toString());
				condition
						.setAffiliation(_searchAffiliation.getText().toString());
				// The whole condition travels as a single extra under SEARCH_CONDITION.
				intent.putExtra("SEARCH_CONDITION",
						condition);
				startActivity(intent);
			}
			break;

		case R.id.clear_btn:
			// Index 0 is the unspecified entry in every spinner, so this returns the form to the
			// state that isBlankKeyword treats as empty.
			_categorySpinner.setSelection(0);
			_dateSpinner.setSelection(0);
			_placeSpinner.setSelection(0);
			_largeSecSpinner.setSelection(0);
			_smallSecSpinner.setSelection(0);
			_searchPresenter.setText("");
			_searchSeminarDetailTitle.setText("");
			_searchAuthor.setText("");
			_searchAffiliation.setText("");
			break;
		}
	}

	/** ユーザー入力チェック */
	private boolean isBlankKeyword() {
		// True only when all five spinners sit on index 0 and all four text fields are blank
		// according to StringUtils.isBlank.
		return (_categorySpinner.getSelectedItemPosition() == 0
				&& _dateSpinner.getSelectedItemPosition() == 0
				&& _placeSpinner.getSelectedItemPosition() == 0
				&& _largeSecSpinner.getSelectedItemPosition() == 0
				&& _smallSecSpinner.getSelectedItemPosition() == 0
				&& StringUtils
						.isBlank(_searchPresenter.getText().toString())
				&& StringUtils.isBlank(_searchSeminarDetailTitle
						.getText().toString())
				&& StringUtils.isBlank(_searchAuthor.getText()
						.toString()) && StringUtils
					.isBlank(_searchAffiliation.getText().toString()));
	}
}
