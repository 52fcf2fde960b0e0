/*
 * Lists the user's notes for one kind of target and offers edit, delete, detail and share on each
 * through a choice dialog. The kind is read once from the intent into _target, and every helper
 * uses it to choose between the session and subject DAOs, extra keys and detail screens. onResume
 * calls reloadNotes, which builds a fresh NoteListAdapter from NoteDao and sets it on the
 * ListView; deleting a note calls it again directly. Row titles and dialog titles are looked up by
 * the note's target code each time they are needed.
 */
package jp.qualevel.procguide.jsap2014s.tab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.qualevel.procguide.dao.NoteDao;
import jp.qualevel.procguide.dao.SessionDao;
import jp.qualevel.procguide.dao.SubjectDao;
import jp.qualevel.procguide.jsap2014s.CommonMenuActivity;
import jp.qualevel.procguide.jsap2014s.NoteActivity;
import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.jsap2014s.SessionActivity;
import jp.qualevel.procguide.jsap2014s.SubjectActivity;
import jp.qualevel.procguide.model.Note;
import jp.qualevel.procguide.model.Session;
import jp.qualevel.procguide.model.Subject;

/**
 * Tab content of NoteTabActivity: the notes of the target in intNOTE_TARGET (0 = sessions,
 * 2 = subjects), with edit, delete, detail and share for each one through a dialog, as
 * ExhibitorNoteListActivity offers them for exhibitor notes.
 */
public final class NoteListActivity extends CommonMenuActivity implements AdapterView.OnItemClickListener {
	/**
	 * The only target value that is tested; every other value is handled as subjects.
	 */
	private static final int TARGET_SESSION = 0;

	private ArrayAdapter<Note> _adapter;
	private ListView _noteList;
	private TextView _noNoteText;
	/**
	 * Set once in onCreate; it is passed to NoteDao and decides every session-or-subject branch.
	 */
	private int _target;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.note_list);
		setTitle(R.string.dashboard_menu_note);

		// NoteTabActivity always passes 0 or 2; anything but 0 is taken as subjects.
		_target = getIntent().getIntExtra("intNOTE_TARGET", 2);

		_noteList = (ListView) findViewById(R.id.note_list);
		_noteList.setOnItemClickListener(this);
		_noNoteText = (TextView) findViewById(R.id.no_note_text);
	}

	@Override
	public void onResume() {
		super.onResume();
		reloadNotes();
	}

	/**
	 * A new adapter is built on every call, so notes added, edited or deleted in another screen or
	 * in the dialog show up.
	 */
	private void reloadNotes() {
		// A new adapter each time instead of clearing the old one, so the old rows are dropped
		// with it.
		_adapter = new NoteListAdapter(this, new ArrayList<Note>());

		// The listing order is whatever list_sort_by_target returns.
		ArrayList<Note> notes = (new NoteDao(this)).list_sort_by_target(_target);

		for (Note note : notes) {
			_adapter.add(note);
		}
		_noteList.setScrollingCacheEnabled(false);
		_noteList.setAdapter(_adapter);

		// With no notes, the placeholder text is shown instead of an empty list.
		if (notes.size() == 0) {
			_noNoteText.setVisibility(View.VISIBLE);
		} else {
			_noNoteText.setVisibility(View.GONE);
		}
	}

	/**
	 * The title of the note's session or subject.
	 */
	private String getTargetTitle(Note note) {
		if (_target == TARGET_SESSION) {
			// Looks the target up by its code on every call: the session for target 0, otherwise
			// the subject.
			return new SessionDao(this).findByCode(note.getTargetCode()).getTitle();
		}
		return new SubjectDao(this).findByCode(note.getTargetCode()).getTitle();
	}

	/**
	 * Row adapter, the note_item rows of ExhibitorNoteListActivity with the session or subject
	 * title.
	 */
	public final class NoteListAdapter extends ArrayAdapter<Note> {
		private LayoutInflater inflater;
		/**
		 * The same list handed to super; getView reads from it by position.
		 */
		private ArrayList<Note> items;

		public NoteListAdapter(Context context, ArrayList<Note> items) {
			// Resource 0 because getView inflates note_item itself instead of using a default
			// layout.
			super(context, 0, items);
			this.items = items;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Recycled rows are reused; every text field is set below, so nothing carries over
			// from a previous note.
			if (view == null) {
				view = inflater.inflate(R.layout.note_item, null);
			}

			Note note = items.get(position);

			TextView noteTargetTitle = (TextView) view.findViewById(R.id.target_title);
			TextView noteTargetGroup = (TextView) view.findViewById(R.id.target_group);

			// The title goes through fromHtml, so markup in it is shown formatted. The lookup
			// reads the database for each row drawn.
			noteTargetTitle.setText(Html.fromHtml(getTargetTitle(note)));
			// The group label names the kind of target, which is the same for every row in this
			// list.
			if (_target == TARGET_SESSION) {
				noteTargetGroup.setText(getString(R.string.program_session));
			} else {
				noteTargetGroup.setText(getString(R.string.program_session_subject));
			}

			TextView noteDetail = (TextView) view.findViewById(R.id.note_detail);
			noteDetail.setText(note.getDetail());
			return view;
		}
	}

	/**
	 * On OK the note is deleted and the list is rebuilt from the database. The list stays inside
	 * its tab, so it is reloaded in place rather than started again.
	 */
	private void deleteNote(final Note note) {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(getString(R.string.label_confirm));
		ab.setMessage(getString(R.string.msg_confirmdelete));

		ab.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				NoteDao dao = new NoteDao(NoteListActivity.this);
				dao.delete(note);
				// The reload reads the database again, so the deleted note leaves the list and the
				// empty text appears if it was the last note.
				reloadNotes();
			}
		});
		// Cancel only closes the dialog.
		ab.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		ab.show();
	}

	/**
	 * Puts the note's session or subject under the extra key that NoteActivity and the detail
	 * screens read.
	 */
	private void putTarget(Intent intent, Note note) {
		// Uses the same target test as getTargetTitle; the extra key is SESSION or SUBJECT to
		// match the target.
		if (_target == TARGET_SESSION) {
			Session session = new SessionDao(this).findByCode(note.getTargetCode());
			intent.putExtra("SESSION", session);
		} else {
			Subject subject = new SubjectDao(this).findByCode(note.getTargetCode());
			intent.putExtra("SUBJECT", subject);
		}
	}

	private void moveToEdit(Note note) {
		// NoteActivity gets only the session or subject, not the Note object itself.
		Intent editIntent = new Intent(this, NoteActivity.class);
		putTarget(editIntent, note);
		startActivity(editIntent);
	}

	private void moveToDetail(Note note) {
		Intent detailIntent;
		// The detail screen follows the target kind, and putTarget supplies the extra that this
		// screen reads.
		if (_target == TARGET_SESSION) {
			detailIntent = new Intent(this, SessionActivity.class);
		} else {
			detailIntent = new Intent(this, SubjectActivity.class);
		}
		putTarget(detailIntent, note);
		startActivity(detailIntent);
	}

	/**
	 * The shared text is the link string and a space, then "app name / title", a blank line, and
	 * the note with the hashtag. fromHtml drops markup from the title and the note.
	 */
	private void shareNote(Note note) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");

		// Concatenating the fromHtml results keeps only their text. For example, with link L, app
		// name A, title T, note N and hashtag H, the shared text is "L A / T", a blank line, then
		// "N H".
		String share_text = getString(R.string.app_full_name) + " / " + Html.fromHtml(getTargetTitle(note)) + "\n\n" +
			Html.fromHtml(note.getDetail() + " " + getString(R.string.twitter_hashtag));
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_fb_url) + " " + share_text);
		// createChooser makes the system show its app picker for the send intent.
		startActivity(Intent.createChooser(intent, getString(R.string.label_sharenote)));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Final so the dialog listener below can use it.
		final Note note = (Note) parent.getItemAtPosition(position);

		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(Html.fromHtml(getTargetTitle(note)));

		ab.setItems(R.array.note_list_dialog, new DialogInterface.OnClickListener() {
			// Choices are matched by label text, not by index, as in ExhibitorNoteListActivity.
			String[] items = getResources().getStringArray(R.array.note_list_dialog);
			public void onClick(DialogInterface dialog, int which) {
				// The clicked label is compared with the four string resources, so an entry whose
				// text matches none of them does nothing.
				if (items[which].equals(getString(R.string.label_editnote))) {
					moveToEdit(note);
				}

				else if (items[which].equals(getString(R.string.label_deletenote))) {
					deleteNote(note);
				}

				else if (items[which].equals(getString(R.string.label_detail))) {
					moveToDetail(note);
				}

				else if (items[which].equals(getString(R.string.label_sharenote))) {
					shareNote(note);
				}
			}
		});

		ab.show();
	}
}
