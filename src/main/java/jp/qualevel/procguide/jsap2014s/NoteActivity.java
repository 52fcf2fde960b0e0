/*
 * Edits a memo attached to a session, exhibitor or subject, saved through NoteDao. onCreate reads
 * the target kind (0, 1 or 2) and its code from the intent, sets the title, and loads any existing
 * memo into the text field. The save button either fills a new Note or updates the stored one for
 * the same kind and code, saves it, shows a toast and closes.
 */
package jp.qualevel.procguide.jsap2014s;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import jp.qualevel.procguide.dao.NoteDao;
import jp.qualevel.procguide.model.Exhibitor;
import jp.qualevel.procguide.model.Note;
import jp.qualevel.procguide.model.Session;
import jp.qualevel.procguide.model.Subject;
import jp.qualevel.procguide.util.Logger;

public final class NoteActivity extends CommonMenuActivity implements OnClickListener {

	// member1 メモ情報
	private Note _note;

	// member2 対象種類
	private int _target;

	// member3 対象コード
	private String _targetCode;

	// member4 メモエディット
	private EditText _noteText;

	// member5 保存ボタン
	private Button _saveButton;

	/**
	 * 画面作成
	 * 
	 * @param savedInstanceState 状態保存用データ
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.note);

		_noteText = (EditText) findViewById(R.id.note_detail);
		_saveButton = (Button) findViewById(R.id.note_save);

		Intent intent = getIntent();

		if (intent != null) {

			Session seminar = null;
			Exhibitor exhibitor = null;
			Subject subject = null;

			// Extras are checked in the order SESSION, EXHIBITOR, SUBJECT; the first one present
			// decides the target.
			if (intent.hasExtra("SESSION")) {
				seminar = (Session) intent
						.getSerializableExtra("SESSION");
				setTitle(seminar.getTitle());
				_target = 0;
				_targetCode = seminar.getCode();

			} else if (intent.hasExtra("EXHIBITOR")) {
				exhibitor = (Exhibitor) intent
						.getSerializableExtra("EXHIBITOR");
				setTitle(exhibitor.getName());
				_target = 1;
				_targetCode = exhibitor.getCode();

			} else if (intent.hasExtra("SUBJECT")) {
				subject = (Subject) intent
						.getSerializableExtra("SUBJECT");
				setTitle(subject.getTitle());
				_target = 2;
				_targetCode = subject.getCode();

			} else {
				Logger.error("ERROR: no note");
				// finish() only schedules closing; the rest of onCreate still runs.
				finish();
			}

			NoteDao noteDao = new NoteDao(this);
			// The target kind and code together identify the memo; null means none exists yet.
			_note = noteDao.findByTargetCode(_target, _targetCode);
			if(_note != null) {
				_noteText.setText(_note.getDetail());
			}
			
			_saveButton.setOnClickListener(this);
		}
	}

	/**
	 * 閉じるボタンのイベントハンドラ
	 * 
	 * @param v  ビュー
	 */
	public void onCancelBtnClick(View v) {
		finish();
	}

	/**
	 * タッチイベント
	 * 
	 * @param v ビュー
	 */
	@Override
	public void onClick(View v) {

		String dialogMessage = getString(R.string.msg_savenote);

		// A fresh Note is used only when none is stored for this kind and code.
		_note = new Note();
		NoteDao noteDao = new NoteDao(this);

		// DBにメモが存在する場合は上書きする.
		if (noteDao.findByTargetCode(_target, _targetCode) == null) {
			// メモ種類, 各種類のコード.
			_note.setTarget(_target);
			_note.setTargetCode(_targetCode);
			_note.setDetail(_noteText.getText().toString());
		} else {
			// The stored memo replaces the fresh one and only its text changes, so save overwrites
			// the existing record.
			_note = noteDao.findByTargetCode(_target, _targetCode);
			_note.setDetail(_noteText.getText().toString());
		}
		noteDao.save(_note);

		// TOASTでメッセージを表示する.
		Toast.makeText(NoteActivity.this, dialogMessage,
				Toast.LENGTH_SHORT).show();
		// Closes the screen right after saving; the toast stays visible after the screen is gone.
		finish();
	}

}
