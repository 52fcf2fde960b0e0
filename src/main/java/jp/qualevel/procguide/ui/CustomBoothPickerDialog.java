/*
 * Shows a dialog holding one wheel of booth number strings from the custom_booth_picker_dialog
 * layout, starting on the first entry with eight rows visible; the caller reads the chosen
 * position back through getCurrentItem.
 */
package jp.qualevel.procguide.ui;

import android.app.Dialog;
import android.content.Context;

import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.ui.wheel.WheelView;
import jp.qualevel.procguide.ui.wheel.adapters.ArrayWheelAdapter;

public class CustomBoothPickerDialog extends Dialog {
    private WheelView _wheel;
    
    public CustomBoothPickerDialog(Context context, String[] boothNumbers) {
        super(context);
        
        setContentView(R.layout.custom_booth_picker_dialog);
        
        _wheel = (WheelView) findViewById(R.id.exhibitor_items);
        ArrayWheelAdapter<String> wheelAdapter = new ArrayWheelAdapter<String>(context, boothNumbers);
        // Each row is inflated from booth_picker_item, and its text is placed in the item_text
        // view.
        wheelAdapter.setItemResource(R.layout.booth_picker_item);
        wheelAdapter.setItemTextResource(R.id.item_text);
        _wheel.setViewAdapter(wheelAdapter);
        _wheel.setCurrentItem(0);
        _wheel.setVisibleItems(8);
    }
    
    /**
     * Returns an index into the boothNumbers array passed to the constructor, not the booth string
     * itself.
     */
    public int getCurrentItem() {
        return _wheel.getCurrentItem();
    }
}
