/*
 * Keeps a registry of listeners grouped by membership type, held in one process-wide instance. The
 * instance is created lazily through a holder class, so it is built on first call to getInstance.
 * Listeners are added to and removed from the per-type lists in that shared map.
 */
package app.membership;

import android.os.Handler;
import android.os.Looper;

import app.log.AppLogger;

import com.obnevio.membership.model.MembershipType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MembershipManager {

    static {
        new AppLogger(MembershipManager.class.getSimpleName(), null);
    }

    /**
     * Each type maps to a list of distinct listeners; lists are created on first add and stay in
     * the map even after they become empty.
     */
    private HashMap<MembershipType, List<MembershipListener>> listeners = new HashMap<>();

    private static class SingletonHolder {
        private static MembershipManager instance = new MembershipManager();
    }

    public static MembershipManager getInstance() {
        return SingletonHolder.instance;
    }

    private MembershipManager() {
        new Handler(Looper.getMainLooper());
    }

    /**
     * Creates the list on first use for a type, and also when the type is present but mapped to
     * null; a listener already in the list (by equals) is not added again.
     */
    public void addListener(MembershipType membershipType, MembershipListener listener) {
        if (!listeners.containsKey(membershipType)) {
            List<MembershipListener> listenerList = new ArrayList<>();
            listenerList.add(listener);
            listeners.put(membershipType, listenerList);
        } else {
            List<MembershipListener> listenerList = listeners.get(membershipType);
            if (listenerList == null) {
                listenerList = new ArrayList<>();
                listenerList.add(listener);
                listeners.put(membershipType, listenerList);
            } else {
                if (!listenerList.contains(listener)) {
                    listenerList.add(listener);
                }
            }
        }
    }

    /**
     * Does nothing when the type has no list or the listener is absent.
     */
    public void removeListener(MembershipType membershipType, MembershipListener listener) {
        List<MembershipListener> membershipListeners = listeners.get(membershipType);
        if (membershipListeners != null) {
            membershipListeners.remove(listener);
        }
    }

    /**
     * Same as removeListener with the type fixed to MATERIAL_VIP.
     */
    public void removeMaterialVipListener(MembershipListener listener) {
        List<MembershipListener> membershipListeners = listeners.get(MembershipType.MATERIAL_VIP);
        if (membershipListeners != null) {
            membershipListeners.remove(listener);
        }
    }
}
