/*
 * Pushes Data into Android widgets and wires widget clicks to commands. uiObjectFilter sorts each
 * object by widget type: a Button goes through its own overload, which casts it back to TextView,
 * so both kinds end up with text from the inherited main(data). Objects of any other type are
 * skipped. bindInvoke attaches a click listener that starts the command as a user invocation.
 */
package com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.CentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.UiInteractor.AbUiInteractor;

public class AndroidUiInteractor extends AbUiInteractor<AndroidUiInteractor>
{
	private boolean myInvoke;

	public AndroidUiInteractor() {
		super();
	}

	public AndroidUiInteractor(Object uiContainer) {
		super(uiContainer);
	}

	@Override
	public void uiObjectFilter(Object object, Data data) {
		// Button is tested first because a Button is also a TextView and would otherwise always
		// take the TextView branch.
		if(object instanceof Button) {
			updateUiObject((Button)object, data);
		} else if(object instanceof TextView) {
			updateUiObject((TextView)object, data);
		}
	}

	private void updateUiObject(TextView object, Data data) {
		object.setText(main(data));
	}

	private void updateUiObject(Button object, Data data) {
		updateUiObject(((TextView) object), data);
	}

	@Override
	public void bindInvoke(Object classField, final CentralizedCommand command) {
		// Fields that are not Views get no listener, and nothing is reported.
		if(classField instanceof View == false) return;
		((View) classField).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				command.userInvoke();
			}
		});
	}
}
