package hd.fashion.nameonpics.nameart.customtabs;

import android.os.IInterface;

/** The session callback handed to ICustomTabsService as a binder. */
public interface SessionCallback extends IInterface {
}
