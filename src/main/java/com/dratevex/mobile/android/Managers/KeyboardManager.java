/*
 * Hides the soft keyboard for each text field in a fixed list of view ids that can be found in the
 * current activity. It does nothing when there is no activity or no input method service.
 */
package com.dratevex.mobile.android.Managers;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dratevex.mobile.android.R;

public abstract class KeyboardManager
{
	/**
	 * Only these fields are handled; a new text field needs its id added here for hideAllKeyboards
	 * to reach it.
	 */
	private final static int editTextResources[] =
	{
		R.id.infoPlantNameEditText,
		R.id.infoPlantLocationEditText,
		R.id.infoNoteEditText,
		R.id.editTextSearchBox,
		R.id.editTextFeedback,
		R.id.addPlantNameEditText,
		R.id.addPlantLocationEditText,
		R.id.userLoginEmailEditText,
		R.id.userLoginPasswordEditText,
		R.id.userRegisterEmailEditText,
		R.id.userRegisterPasswordEditText,
		R.id.userRegisterPasswordAgainEditText,
	};
	
	public static void hideAllKeyboards()
	{
        final FragmentActivity activity = ContextManager.getFragmentActivity();
        if (activity != null && activity.getSystemService(Context.INPUT_METHOD_SERVICE) != null)
        {
        	for (int editTextResource : editTextResources)
        	{
        		hideKeyboard(editTextResource);
        	}
        }
	}

	private static void hideKeyboard(int editTextResource)
	{
        final FragmentActivity activity = ContextManager.getFragmentActivity();
		EditText editText = (EditText) activity.findViewById(editTextResource);
		
		// findViewById returns null for fields that are not in the current layout, so those ids
		// are skipped.
		if (editText != null)
		{
	        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
}
