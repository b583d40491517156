package com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.CentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedCommandFactory;

import java.util.HashMap;

/**
 * Binds a screen's views to commands and activities. Commands are made by the factory once per
 * class and then reused, until flush.
 */
public class AndroidBindHelper {
    private final TypedCommandFactory<?, ?> myFactory;
    private final HashMap<Class<?>, CentralizedCommand> myCommands = new HashMap<>();

    public AndroidBindHelper(TypedCommandFactory<?, ?> factory) {
        myFactory = factory;
    }

    public TypedCommandFactory<?, ?> getFactory() {
        return myFactory;
    }

    public <C extends CentralizedCommand> C accessCommand(Class<C> commandClass) {
        CentralizedCommand command = myCommands.get(commandClass);
        if (command == null) {
            command = myFactory.create(commandClass);
            myCommands.put(commandClass, command);
        }
        return commandClass.cast(command);
    }

    public void flush() {
        myCommands.clear();
    }

    /** The command of the class, to be started by doSysInvoke. */
    public <C extends CentralizedCommand> Binding bind(Class<C> commandClass) {
        return new Binding(accessCommand(commandClass));
    }

    public static class Binding {
        private final CentralizedCommand myCommand;

        Binding(CentralizedCommand command) {
            myCommand = command;
        }

        public void doSysInvoke() {
            myCommand.sysInvoke();
        }
    }

    public void bindClickToActivty(int viewId, Class<? extends Activity> activity, Bundle options) {
        bindClickToActivty(viewId, activity, options, null);
    }

    /** A click on the view starts the activity with the extras as they are at the time of the click. */
    public void bindClickToActivty(int viewId, final Class<? extends Activity> activity, final Bundle options, final Bundle extras) {
        bindClick(viewId, activity, extras, options, false, false);
    }

    /** clearTask starts the activity as the only one of a new task; finish closes the current screen. */
    public void bindClickToActivty(int viewId, Class<? extends Activity> activity, boolean clearTask, boolean finish, Bundle extras) {
        bindClick(viewId, activity, extras, null, clearTask, finish);
    }

    private void bindClick(int viewId, final Class<? extends Activity> activity, final Bundle extras, final Bundle options,
                           final boolean clearTask, final boolean finish) {
        final AndroidCentralizedCommandHelper helper = (AndroidCentralizedCommandHelper) myFactory.getHelper();
        View view = (View) helper.findById(viewId);
        if (view == null) return;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = helper.getContext();
                Intent intent = new Intent(context, activity);
                if (extras != null) intent.putExtras(extras);
                if (clearTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent, options);
                if (finish && helper.getActivity() != null) helper.getActivity().finish();
            }
        });
    }
}
