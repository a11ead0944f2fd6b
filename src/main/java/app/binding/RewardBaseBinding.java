/*
 * Base binding for the reward profile screen. It holds the Reward plus the redeem button, list,
 * toolbar and two text views, and provides an inflate helper that builds the concrete
 * RewardDataBinding.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.code.app.view.main.reward.model.Reward;
import com.google.android.material.button.MaterialButton;

public abstract class RewardBaseBinding extends ViewDataBinding {
    public static final int DEFAULT_VALUE;
    public final MaterialButton button;
    public final RecyclerView listView;
    public Reward reward;
    public final Toolbar toolbar;
    public final TextView gemView;
    public final TextView totalGemsView;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Inflates res/layout/fragment_reward_profile.xml and binds it (a RewardDataBinding).
     */
    public static RewardBaseBinding inflate(android.view.LayoutInflater inflater) {
        // No parent is given and attachToRoot is false, so the caller must add the returned root
        // to a hierarchy itself.
        View root = inflater.inflate(instadownload.advanceddownloader.com.R.layout.fragment_reward_profile, null, false);
        // A null component is enough here, because RewardDataBinding's bindings use only the
        // static text adapter.
        return new RewardDataBinding(root, null);
    }

    public RewardBaseBinding(Object obj, View view, MaterialButton button, RecyclerView listView, Toolbar toolbar,
            TextView gemView, TextView totalGemsView) {
        super(obj, view, 0);
        this.button = button;
        this.listView = listView;
        this.toolbar = toolbar;
        this.gemView = gemView;
        this.totalGemsView = totalGemsView;
    }
}
