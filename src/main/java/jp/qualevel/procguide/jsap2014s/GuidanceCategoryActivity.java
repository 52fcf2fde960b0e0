/*
 * Turns a tap on one of the guidance menu entries into a GuidanceRefineActivity launch. onClick
 * maps the tapped view's id to the matching string resource id. The next screen uses that id both
 * as its title and to choose which document to show.
 */
package jp.qualevel.procguide.jsap2014s;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public final class GuidanceCategoryActivity extends CommonMenuActivity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guidance_category);
        setTitle(R.string.dashboard_menu_Generalinformation);
    }

    @Override
    public void onClick(View v) {
    	// Gives the tapped view the platform list selector background, so it shows the usual
    	// pressed and focused states.
    	v.setBackgroundResource(android.R.drawable.list_selector_background);
    	
    	Intent intent = new Intent(this, GuidanceRefineActivity.class);
    	// Stays 0 if the view id matches none of the cases. GuidanceRefineActivity then matches no
    	// document branch.
    	int refineType = 0;
    	
    	// Example: tapping R.id.guidance4 sets refineType to
    	// R.string.dashboard_menu_Generalinformation4, which GuidanceRefineActivity compares
    	// against the same resource ids. Adding an entry needs a case here and a branch there.
    	switch (v.getId()) {
    	case R.id.guidance1:
    		refineType = R.string.dashboard_menu_Generalinformation1;
    		break;
   	case R.id.guidance2:
    		refineType = R.string.dashboard_menu_Generalinformation2;
    		break;
	case R.id.guidance3:
 		refineType = R.string.dashboard_menu_Generalinformation3;
 		break;
	case R.id.guidance4:
 		refineType = R.string.dashboard_menu_Generalinformation4;
 		break;
	case R.id.guidance5:
 		refineType = R.string.dashboard_menu_Generalinformation5;
 		break;
	case R.id.guidance6:
 		refineType = R.string.dashboard_menu_Generalinformation6;
 		break;
	case R.id.guidance7:
 		refineType = R.string.dashboard_menu_Generalinformation7;
 		break;
	case R.id.guidance8:
 		refineType = R.string.dashboard_menu_Generalinformation8;
 		break;
	case R.id.guidance9:
 		refineType = R.string.dashboard_menu_Generalinformation9;
 		break;
	case R.id.guidance10:
 		refineType = R.string.dashboard_menu_Generalinformation10;
 		break;
	case R.id.guidance11:
 		refineType = R.string.dashboard_menu_Generalinformation11;
 		break;
	case R.id.guidance12:
 		refineType = R.string.dashboard_menu_Generalinformation12;
 		break;
	case R.id.guidance13:
 		refineType = R.string.dashboard_menu_Generalinformation13;
 		break;
	case R.id.guidance14:
 		refineType = R.string.dashboard_menu_Generalinformation14;
 		break;
	case R.id.guidance15:
 		refineType = R.string.dashboard_menu_Generalinformation15;
 		break;
	case R.id.guidance16:
 		refineType = R.string.dashboard_menu_Generalinformation16;
 		break;
	case R.id.guidance17:
 		refineType = R.string.dashboard_menu_Generalinformation17;
 		break;
	case R.id.guidance18:
 		refineType = R.string.dashboard_menu_Generalinformation18;
 		break;
	case R.id.guidance19:
 		refineType = R.string.dashboard_menu_Generalinformation19;
 		break;
	case R.id.guidance20:
 		refineType = R.string.dashboard_menu_Generalinformation20;
 		break;
	case R.id.guidance21:
 		refineType = R.string.dashboard_menu_Generalinformation21;
 		break;
	case R.id.guidance22:
 		refineType = R.string.dashboard_menu_Generalinformation22;
 		break;
	case R.id.guidance23:
 		refineType = R.string.dashboard_menu_Generalinformation23;
 		break;
	case R.id.guidance24:
 		refineType = R.string.dashboard_menu_Generalinformation24;
 		break;
	case R.id.guidance25:
 		refineType = R.string.dashboard_menu_Generalinformation25;
 		break;
	case R.id.guidance26:
 		refineType = R.string.dashboard_menu_Generalinformation26;
 		break;
	case R.id.guidance27:
 		refineType = R.string.dashboard_menu_Generalinformation27;
 		break;
    	}
     	// The value is the int resource id despite the str prefix on the key. The receiver reads
     	// it back with getIntExtra under the same key.
     	intent.putExtra("strREFINETYPE", refineType);
     	startActivity(intent);
    }
}
