/*
 * Resolves Android data-binding requests for six layouts. A layout resource id is first mapped to
 * a local index from 1 to 6, then the root view's tag string is checked before the matching
 * binding class is built. getLayoutId works the other way, from a tag string back to a resource
 * id, and convertBrIdToString turns a bindable property id into its name. collectDependencies
 * returns the base adapters mapper so that it is consulted alongside this one.
 */
package com.obnevio.lightnote;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnevio.lightnote.databinding.DialogAiPaywallBindingImpl;
import com.obnevio.lightnote.databinding.FragmentSelectQrcodeBindingImpl;
import com.obnevio.lightnote.databinding.FragmentSelectSignatureBindingImpl;
import com.obnevio.lightnote.databinding.LibraryFragmentContainerBindingImpl;
import com.obnevio.lightnote.databinding.LibraryThirdPartyDetailBindingImpl;
import com.obnevio.lightnote.databinding.LongImageFooterBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local indexes start at 1 because SparseIntArray.get returns 0 for a missing key, which leaves
   * 0 to mean an unknown layout.
   */
  private static final int LAYOUT_DIALOGAIPAYWALL = 1;

  private static final int LAYOUT_FRAGMENTSELECTQRCODE = 2;

  private static final int LAYOUT_FRAGMENTSELECTSIGNATURE = 3;

  private static final int LAYOUT_LIBRARYFRAGMENTCONTAINER = 4;

  private static final int LAYOUT_LIBRARYTHIRDPARTYDETAIL = 5;

  private static final int LAYOUT_LONGIMAGEFOOTER = 6;

  /**
   * Maps R.layout ids to the local indexes above; it holds exactly the six entries put in the
   * static block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_ai_paywall, LAYOUT_DIALOGAIPAYWALL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_select_qrcode, LAYOUT_FRAGMENTSELECTQRCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_select_signature, LAYOUT_FRAGMENTSELECTSIGNATURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.library_fragment_container, LAYOUT_LIBRARYFRAGMENTCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.library_third_party_detail, LAYOUT_LIBRARYTHIRDPARTYDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.long_image_footer, LAYOUT_LONGIMAGEFOOTER);
  }

  /**
   * Returns null when the layout id is not in the table. For a known id the view's tag must equal
   * that layout's string ending in _0, otherwise the method throws. Example: a view with tag
   * "layout/long_image_footer_0" and layout id R.layout.long_image_footer yields a
   * LongImageFooterBindingImpl.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A tagless view is rejected with RuntimeException before the switch, so a missing tag and a
      // wrong tag raise different exceptions.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_DIALOGAIPAYWALL: {
          if ("layout/dialog_ai_paywall_0".equals(tag)) {
            return new DialogAiPaywallBindingImpl(component, view);
          }
          // A non-null tag that differs, such as one naming another layout, ends here, and the
          // received tag is passed into the exception message.
          throw new IllegalArgumentException(app.text.TextJoinHelper.concatTwo("The tag for dialog_ai_paywall is invalid. Received: ", tag));
        }
        case  LAYOUT_FRAGMENTSELECTQRCODE: {
          if ("layout/fragment_select_qrcode_0".equals(tag)) {
            return new FragmentSelectQrcodeBindingImpl(component, view);
          }
          throw new IllegalArgumentException(app.text.TextJoinHelper.concatTwo("The tag for fragment_select_qrcode is invalid. Received: ", tag));
        }
        case  LAYOUT_FRAGMENTSELECTSIGNATURE: {
          if ("layout/fragment_select_signature_0".equals(tag)) {
            return new FragmentSelectSignatureBindingImpl(component, view);
          }
          throw new IllegalArgumentException(app.text.TextJoinHelper.concatTwo("The tag for fragment_select_signature is invalid. Received: ", tag));
        }
        case  LAYOUT_LIBRARYFRAGMENTCONTAINER: {
          if ("layout/library_fragment_container_0".equals(tag)) {
            return new LibraryFragmentContainerBindingImpl(component, view);
          }
          throw new IllegalArgumentException(app.text.TextJoinHelper.concatTwo("The tag for library_fragment_container is invalid. Received: ", tag));
        }
        case  LAYOUT_LIBRARYTHIRDPARTYDETAIL: {
          if ("layout/library_third_party_detail_0".equals(tag)) {
            return new LibraryThirdPartyDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException(app.text.TextJoinHelper.concatTwo("The tag for library_third_party_detail is invalid. Received: ", tag));
        }
        case  LAYOUT_LONGIMAGEFOOTER: {
          if ("layout/long_image_footer_0".equals(tag)) {
            return new LongImageFooterBindingImpl(component, view);
          }
          throw new IllegalArgumentException(app.text.TextJoinHelper.concatTwo("The tag for long_image_footer is invalid. Received: ", tag));
        }
      }
    }
    // Reached only for a layout id that is not in INTERNAL_LAYOUT_ID_LOOKUP; every known index
    // either returns or throws inside the switch.
    return null;
  }

  /**
   * A null or empty array gives null. Because the switch below has no cases, a known layout with a
   * tagged first view still falls through to null, while a tagless first view throws.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Reverse lookup from a tag string to a resource id; a null tag and an unknown tag both give 0,
   * so 0 means not found.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns null for a property id that is not in InnerBrLookup, because that is SparseArray.get's
   * default for a missing key.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Builds a new one-element list holding a fresh base adapters mapper on each call.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holder class, so its table is built only when convertBrIdToString first reads sKeys.
   * Ids 0 to 2 are the only entries.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "container");
      sKeys.put(2, "viewModel");
    }
  }

  /**
   * The keys here must match the tag strings that getDataBinder compares against. If a key changes
   * in one place only, getLayoutId and getDataBinder disagree about the same layout.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(6);

    static {
      sKeys.put("layout/dialog_ai_paywall_0", R.layout.dialog_ai_paywall);
      sKeys.put("layout/fragment_select_qrcode_0", R.layout.fragment_select_qrcode);
      sKeys.put("layout/fragment_select_signature_0", R.layout.fragment_select_signature);
      sKeys.put("layout/library_fragment_container_0", R.layout.library_fragment_container);
      sKeys.put("layout/library_third_party_detail_0", R.layout.library_third_party_detail);
      sKeys.put("layout/long_image_footer_0", R.layout.long_image_footer);
    }
  }
}
