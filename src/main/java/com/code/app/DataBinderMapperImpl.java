/*
 * Connects Android layout resources to their data-binding classes through three tables that must
 * stay in agreement. getLayoutId turns a view tag such as "layout/list_item_more_0" into a layout
 * resource id using LayoutIdLookup. getDataBinder maps that resource id to a local number from 1
 * to 14 through INTERNAL_LAYOUT_ID_LOOKUP, checks the view's tag against the exact string for that
 * layout, and builds the matching binding class. BrIdNames turns binding-variable ids back into
 * names, and collectDependencies adds one library mapper alongside this one.
 */
package com.code.app;

import app.binding.AppCardBinding;
import app.binding.BuyItemDataBinding;
import app.binding.DownloadCompletedContainerBinding;
import app.binding.DownloadItemCompactBinding;
import app.binding.DownloadItemContainerBinding;
import app.binding.DownloadItemDetailDataBinding;
import app.binding.DownloadItemViewBinding;
import app.binding.FileInfoBinding;
import app.binding.IconTextDataBinding;
import binding.InputListItemBinding;
import binding.MoreAppItemBinding;
import app.binding.MoreItemBinding;
import binding.RedeemConfirmationBinding;
import app.binding.RewardDataBinding;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import instadownload.advanceddownloader.com.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can only
   * mean "not a layout of this mapper".
   */
  private static final int LAYOUT_FRAGMENTREDEEMCONFIRMATION = 1;

  private static final int LAYOUT_FRAGMENTREWARDPROFILE = 2;

  private static final int LAYOUT_INCDOWNLOADITEMCONTENT = 3;

  private static final int LAYOUT_INCDOWNLOADITEMCONTENTCOMPLETED = 4;

  private static final int LAYOUT_LAYOUTDOWNLOADINFO = 5;

  private static final int LAYOUT_LISTITEMAPP = 6;

  private static final int LAYOUT_LISTITEMDOWNLOAD = 7;

  private static final int LAYOUT_LISTITEMDOWNLOADCOMPLETED = 8;

  private static final int LAYOUT_LISTITEMFILEINFO = 9;

  private static final int LAYOUT_LISTITEMINPUTLISTITEM = 10;

  private static final int LAYOUT_LISTITEMMORE = 11;

  private static final int LAYOUT_LISTITEMMOREAPP = 12;

  private static final int LAYOUT_LISTITEMREDEEM = 13;

  private static final int LAYOUT_LISTITEMUSAGE = 14;

  /**
   * Maps each R.layout id to its local constant; capacity 14 matches the fourteen entries put
   * below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(14);

  static {
    // Adding a layout takes three matching edits: an entry here, a case in the switch of
    // getDataBinder, and a tag entry in LayoutIdLookup.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_redeem_confirmation, LAYOUT_FRAGMENTREDEEMCONFIRMATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_reward_profile, LAYOUT_FRAGMENTREWARDPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.inc_download_item_content, LAYOUT_INCDOWNLOADITEMCONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.inc_download_item_content_completed, LAYOUT_INCDOWNLOADITEMCONTENTCOMPLETED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_download_info, LAYOUT_LAYOUTDOWNLOADINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_app, LAYOUT_LISTITEMAPP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_download, LAYOUT_LISTITEMDOWNLOAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_download_completed, LAYOUT_LISTITEMDOWNLOADCOMPLETED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_file_info, LAYOUT_LISTITEMFILEINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_input_list_item, LAYOUT_LISTITEMINPUTLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_more, LAYOUT_LISTITEMMORE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_more_app, LAYOUT_LISTITEMMOREAPP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_redeem, LAYOUT_LISTITEMREDEEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_usage, LAYOUT_LISTITEMUSAGE);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Holds a single extra mapper, from the data binding library's base adapters, which is
    // returned next to this mapper.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for ids it does not hold; for example 1 gives "model", 0 gives
    // "_all" and 7 gives null.
    return BrIdNames.namesById.get(localId);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example R.layout.list_item_app maps to 6 (LAYOUT_LISTITEMAPP); any resource id not in
    // the table maps to 0, which skips to the final null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag names the layout a view was inflated from; a known layout whose root view has no
      // tag fails here, before the switch runs.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTREDEEMCONFIRMATION: {
          // The literal is the receiver of equals, so a tag that is not this exact String, whether
          // another string or another type, falls through to the IllegalArgumentException below,
          // with the received tag in its message.
          if ("layout/fragment_redeem_confirmation_0".equals(tag)) {
            return new RedeemConfirmationBinding(view, component);
          }
          throw new IllegalArgumentException("The tag for fragment_redeem_confirmation is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTREWARDPROFILE: {
          if ("layout/fragment_reward_profile_0".equals(tag)) {
            return new RewardDataBinding(view, component);
          }
          throw new IllegalArgumentException("The tag for fragment_reward_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_INCDOWNLOADITEMCONTENT: {
          if ("layout/inc_download_item_content_0".equals(tag)) {
            return new DownloadItemViewBinding(view, component);
          }
          throw new IllegalArgumentException("The tag for inc_download_item_content is invalid. Received: " + tag);
        }
        case  LAYOUT_INCDOWNLOADITEMCONTENTCOMPLETED: {
          if ("layout/inc_download_item_content_completed_0".equals(tag)) {
            return new DownloadItemCompactBinding(view, component);
          }
          throw new IllegalArgumentException("The tag for inc_download_item_content_completed is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTDOWNLOADINFO: {
          if ("layout/layout_download_info_0".equals(tag)) {
            return new DownloadItemDetailDataBinding(view, component);
          }
          throw new IllegalArgumentException("The tag for layout_download_info is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMAPP: {
          if ("layout/list_item_app_0".equals(tag)) {
            // A view tagged "layout/list_item_app_0" under layout id 6 gets an AppCardBinding;
            // binding class names do not follow the layout names, so each case pairs them by hand.
            return new AppCardBinding(view, component);
          }
          throw new IllegalArgumentException("The tag for list_item_app is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMDOWNLOAD: {
          if ("layout/list_item_download_0".equals(tag)) {
            return new DownloadItemContainerBinding(view, component);
          }
          throw new IllegalArgumentException("The tag for list_item_download is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMDOWNLOADCOMPLETED: {
          if ("layout/list_item_download_completed_0".equals(tag)) {
            return new DownloadCompletedContainerBinding(view, component);
          }
          throw new IllegalArgumentException("The tag for list_item_download_completed is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMFILEINFO: {
          if ("layout/list_item_file_info_0".equals(tag)) {
            return new FileInfoBinding(view, component);
          }
          throw new IllegalArgumentException("The tag for list_item_file_info is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMINPUTLISTITEM: {
          if ("layout/list_item_input_list_item_0".equals(tag)) {
            return new InputListItemBinding(view, component);
          }
          throw new IllegalArgumentException("The tag for list_item_input_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMMORE: {
          if ("layout/list_item_more_0".equals(tag)) {
            return new MoreItemBinding(view, component);
          }
          throw new IllegalArgumentException("The tag for list_item_more is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMMOREAPP: {
          if ("layout/list_item_more_app_0".equals(tag)) {
            return new MoreAppItemBinding(view, component);
          }
          throw new IllegalArgumentException("The tag for list_item_more_app is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMREDEEM: {
          if ("layout/list_item_redeem_0".equals(tag)) {
            return new BuyItemDataBinding(view, component);
          }
          throw new IllegalArgumentException("The tag for list_item_redeem is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMUSAGE: {
          if ("layout/list_item_usage_0".equals(tag)) {
            return new IconTextDataBinding(view, component);
          }
          throw new IllegalArgumentException("The tag for list_item_usage is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for resource ids missing from INTERNAL_LAYOUT_ID_LOOKUP; in that case the
    // view's tag is never read.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same value as an unknown tag; the null check comes first because the
    // lookup would otherwise search for a null key.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdLookup.layoutIds.get(tag);
    // The boxed result is unboxed only after the null check, so an unknown tag such as "foo" gives
    // 0 instead of a NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is always present.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; for a known layout a missing tag throws, and every
      // other path returns null.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Ids 0 to 2 map to the binding variable names "_all", "model" and "reward"; convertBrIdToString
   * reads only this table.
   */
  public static final class BrIdNames {
    public static final SparseArray<String> namesById = new SparseArray<String>(3);

    static {
      namesById.put(0, "_all");
      namesById.put(1, "model");
      namesById.put(2, "reward");
    }
  }

  /**
   * Maps each "layout/<name>_0" tag to its resource id; the keys must equal the strings compared
   * in getDataBinder, or a view would resolve here and then fail the tag check there.
   */
  public static final class LayoutIdLookup {
    public static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(14);

    static {
      layoutIds.put("layout/fragment_redeem_confirmation_0", R.layout.fragment_redeem_confirmation);
      layoutIds.put("layout/fragment_reward_profile_0", R.layout.fragment_reward_profile);
      layoutIds.put("layout/inc_download_item_content_0", R.layout.inc_download_item_content);
      layoutIds.put("layout/inc_download_item_content_completed_0", R.layout.inc_download_item_content_completed);
      layoutIds.put("layout/layout_download_info_0", R.layout.layout_download_info);
      layoutIds.put("layout/list_item_app_0", R.layout.list_item_app);
      layoutIds.put("layout/list_item_download_0", R.layout.list_item_download);
      layoutIds.put("layout/list_item_download_completed_0", R.layout.list_item_download_completed);
      layoutIds.put("layout/list_item_file_info_0", R.layout.list_item_file_info);
      layoutIds.put("layout/list_item_input_list_item_0", R.layout.list_item_input_list_item);
      layoutIds.put("layout/list_item_more_0", R.layout.list_item_more);
      layoutIds.put("layout/list_item_more_app_0", R.layout.list_item_more_app);
      layoutIds.put("layout/list_item_redeem_0", R.layout.list_item_redeem);
      layoutIds.put("layout/list_item_usage_0", R.layout.list_item_usage);
    }
  }
}
