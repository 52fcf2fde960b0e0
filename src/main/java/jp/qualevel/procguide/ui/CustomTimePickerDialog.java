/*
 * Dialog with an hour wheel and a cyclic minute wheel that hold indices; the constructor and
 * getters convert between clock values and indices with START_HOUR and MINUTE_MAG.
 */
package jp.qualevel.procguide.ui;

import android.app.Dialog;
import android.content.Context;

import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.ui.wheel.WheelView;
import jp.qualevel.procguide.ui.wheel.adapters.NumericWheelAdapter;

public class CustomTimePickerDialog extends Dialog {
    private WheelView hours;
    private WheelView mins;
    public static final int MINUTE_MAG = 5;
    private static final int START_HOUR = 6;

    public CustomTimePickerDialog(Context context, int setHour, int setMin) {
        super(context);
        
        // ビューを設定する
        this.setContentView(R.layout.custom_time_picker_dialog);
        
        hours = (WheelView) findViewById(R.id.hour);
        // Hours run from 6 to 23, so index equals hour minus 6; setHour 9 selects index 3.
        hours.setViewAdapter(new NumericWheelAdapter(context, START_HOUR, 23));
        hours.setCurrentItem(setHour - START_HOUR);
        mins = (WheelView) findViewById(R.id.mins);
        // 59 / 5 = 11 gives minute indices 0 to 11, and getMins maps index i back to i * 5.
        mins.setViewAdapter(new NumericWheelAdapter(context, 0, 59 / MINUTE_MAG, "%02d", MINUTE_MAG));
        // Integer division rounds down to the step: setMin 37 selects index 7, which getMins reads
        // back as 35.
        mins.setCurrentItem(setMin / MINUTE_MAG);
        mins.setCyclic(true);
        
        
    }
    
    public int getHours() {
        return hours.getCurrentItem() + START_HOUR;
    }
    
    public int getMins() {
        return mins.getCurrentItem() * MINUTE_MAG;
    }
    
}
