/*
 * Lists the notes stored for exhibitors and offers actions on each one. onResume reloads the notes
 * from NoteDao into a fresh NoteListAdapter each time the screen comes forward, and shows or hides
 * the empty-list text. Tapping a row opens a dialog whose chosen label routes to edit, delete,
 * detail or share. Each of these looks the exhibitor up again by the note's target code through
 * ExhibitorDao.
 */
package jp.qualevel.procguide.jsap2014s;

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

import jp.qualevel.procguide.dao.ExhibitorDao;
import jp.qualevel.procguide.dao.NoteDao;
import jp.qualevel.procguide.model.Exhibitor;
import jp.qualevel.procguide.model.Note;

public final class ExhibitorNoteListActivity extends CommonMenuActivity implements AdapterView.OnItemClickListener {
	private ArrayAdapter<Note> _adapter;
	private ListView _noteList;
	/**
	 * Looked up in onResume rather than onCreate, and shown only when there are no exhibitor
	 * notes.
	 */
	private TextView _noNoteText;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.note_list);
        setTitle(R.string.dashboard_menu_note);
        
        _noteList = (ListView)findViewById(R.id.note_list);
        _noteList.setOnItemClickListener(this);
    }

// --------------------------------------------------
//
//   onResume
//
// --------------------------------------------------
	@Override
	public void onResume() {
		super.onResume();
		
		// A new adapter on every resume discards the rows from the previous pass, so a deleted
		// note never lingers. It starts empty and is filled below.
		_adapter = new NoteListAdapter(this, new ArrayList<Note>());

		// 1 = exhibitor notes
		ArrayList<Note> notes = (new NoteDao(this)).list_sort_by_target(1);
		
		for (Note note : notes) {
			_adapter.add(note);
		}
		_noteList.setScrollingCacheEnabled(false);
		_noteList.setAdapter(_adapter);
        
        _noNoteText = (TextView) findViewById(R.id.no_note_text);
		// Example: no stored exhibitor notes gives size 0, so the placeholder text is shown over
		// an empty list; one or more notes hide it.
		if (notes.size() == 0) {
			_noNoteText.setVisibility(View.VISIBLE);
		} else {
			_noNoteText.setVisibility(View.GONE);
		}
	}

    public final class NoteListAdapter extends ArrayAdapter<Note> {
    	private LayoutInflater inflater;
    	private ArrayList<Note> items;

    	public NoteListAdapter(Context context, ArrayList<Note> items) {
    		// Layout id 0 is never used because getView inflates note_item itself. ArrayAdapter
    		// keeps the passed list as its backing store, so notes added through add() are the
    		// ones items.get reads.
    		super(context, 0, items);
    		this.items = items;
    		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    		
    	}
    	    	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Inflate only when no recycled view is given. A recycled row still holds another
			// note's values, so every field must be set again on each call.
			if (view == null) {
				view = inflater.inflate(R.layout.note_item, null);
			}

			Note note = items.get(position);

			TextView noteTargetTitle = (TextView)view.findViewById(R.id.target_title);
			TextView noteTargetGroup = (TextView)view.findViewById(R.id.target_group);

			// The exhibitor is fetched from ExhibitorDao on every bind, once per visible row and
			// again as rows scroll back in.
			ExhibitorDao exhibitorDao = new ExhibitorDao(ExhibitorNoteListActivity.this);
			Exhibitor exhibitor = exhibitorDao.findByCode(note.getTargetCode());

			// Html.fromHtml renders markup or entities in the stored exhibitor name instead of
			// showing them raw.
			noteTargetTitle.setText(Html.fromHtml(exhibitor.getName()));
			noteTargetGroup.setText(getString(R.string.dashboard_sec_exhibitor));

			TextView noteDetail = (TextView)view.findViewById(R.id.note_detail);
			noteDetail.setText(note.getDetail());
			return view;
			
		}
    }
    
	/**
	 * Only OK deletes. After deleting, it starts a new instance of this screen and finishes the
	 * current one, which rebuilds the list without the note. Cancel only dismisses the dialog.
	 */
	private void deleteNote(final Note note) {
    	AlertDialog.Builder ab = new AlertDialog.Builder(this);
    	ab.setTitle(getString(R.string.label_confirm));
    	ab.setMessage(getString(R.string.msg_confirmdelete));

    	ab.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener(){
    		public void onClick(DialogInterface dialog, int which){

    			NoteDao dao = new NoteDao(ExhibitorNoteListActivity.this);
    			dao.delete(note);

    			Intent intent = new Intent(ExhibitorNoteListActivity.this, ExhibitorNoteListActivity.class);
    			intent.putExtra("intNOTE_TARGET",note.getTarget());
    			startActivity(intent);
    			finish();
    		}
    	});	
    	ab.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener(){
    		public void onClick(DialogInterface dialog, int which){
    		}
    	});	
    	
    	ab.show();
	}

	private void moveToEdit(Note note) {
		Intent editIntent = new Intent(this, NoteActivity.class);
		
		ExhibitorDao exhibitorDao = new ExhibitorDao(this);
		Exhibitor exhibitor = exhibitorDao.findByCode(note.getTargetCode());
		
		// NoteActivity receives the whole Exhibitor object, so Exhibitor must be Serializable or
		// Parcelable for putExtra to accept it.
		editIntent.putExtra("EXHIBITOR", exhibitor);
		startActivity(editIntent);
	}
	
	private void moveToDetail(Note note) {
		Intent detailIntent = new Intent(this, ExhibitorActivity.class);

		ExhibitorDao exhibitorDao = new ExhibitorDao(this);
		Exhibitor exhibitor = exhibitorDao.findByCode(note.getTargetCode());

		detailIntent.putExtra("EXHIBITOR", exhibitor);
		detailIntent.putExtra("intCONDITION", 3);
		startActivity(detailIntent);
	}
	
	private void shareNote(Note note) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		ExhibitorDao dao = new ExhibitorDao(this);
		Exhibitor exhibitor = dao.findByCode(note.getTargetCode());
 
		// Concatenation turns the Spanned results of Html.fromHtml into plain text, so any styling
		// is dropped. The shared text is the app_fb_url string, a space, the app name, " / ", the
		// exhibitor name, a blank line, then the note text and the hashtag.
		String share_text = getString(R.string.app_full_name) + " / " + Html.fromHtml(exhibitor.getName()) + "\n\n" +
			Html.fromHtml(note.getDetail() + " " + getString(R.string.twitter_hashtag));
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_fb_url) + " " + share_text);
		startActivity(Intent.createChooser(intent, getString(R.string.label_sharenote)));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final Note note = (Note) parent.getItemAtPosition(position);

    	AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ExhibitorDao exhibitorDao = new ExhibitorDao(this);
		Exhibitor exhibitor = exhibitorDao.findByCode(note.getTargetCode());
    	ab.setTitle(Html.fromHtml(exhibitor.getName()));
    	
    	ab.setItems(R.array.note_list_dialog, new DialogInterface.OnClickListener(){
    		// The same array the dialog shows, so which indexes it directly.
    		String[] items = getResources().getStringArray(R.array.note_list_dialog);
    		public void onClick(DialogInterface dialog, int which){
    			// Dispatch compares the chosen label text, not its position, so the array's order
    			// may change freely. A label that matches none of the four does nothing.
    			if(items[which].equals(getString(R.string.label_editnote))){
        			moveToEdit(note);
    			}

    			else if(items[which].equals(getString(R.string.label_deletenote))){
        			deleteNote(note);
    			}
    			
    			else if(items[which].equals(getString(R.string.label_detail))){
        			moveToDetail(note);
    			}

    			else if(items[which].equals(getString(R.string.label_sharenote))){
        			shareNote(note);
    			}
    		}
    	});

	    ab.show();
	}

	public void onNoteBtnClick(View v) {
		Intent noteIntent = new Intent(this, NoteActivity.class);
		// The new note's code is built from the current time in milliseconds; for example,
		// 1234567890123 gives NOTE_1234567890123.
		noteIntent.putExtra("strNOTARGETCODE", "NOTE_" + System.currentTimeMillis());
		noteIntent.setAction(Intent.ACTION_VIEW);
		startActivity(noteIntent);
	}
}
