// Stand-in for MultiType 3.x (me.drakeet.multitype): only the members this app calls.
package me.drakeet.multitype;

import java.util.ArrayList;

/** The items of a MultiTypeAdapter, of any registered classes. */
public class Items extends ArrayList<Object> {
}
