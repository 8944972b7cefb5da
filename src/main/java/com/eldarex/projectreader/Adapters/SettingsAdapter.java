/*
 * Renders the settings screen as a fixed list of twelve rows whose kind and content are decided
 * only by position. Headers sit at 0, 3, 6 and 11, and the usage-statistics switch and machine
 * selection at 1 and 2. The signed-in user and logout are at 4 and 5, the privacy policy, portal
 * and licenses links at 7 to 9, and the app version at 10. getItemViewType maps position to view
 * type, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills text, colour
 * and typeface. That content comes from string resources, SettingsManager, UserManager and the
 * stored machine selection. Taps from the row holders come back through one shared
 * SettingsViewHolderCallback, which turns positions into calls on the optional
 * SettingsAdapterCallback. The same position numbers appear in all three places, so inserting a
 * row means renumbering each of them.
 */
package com.eldarex.projectreader.Adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldarex.projectreader.Adapters.CustomSettingsRecyclerView.SettingsViewHolders.SettingsAboutVersionViewHolder;
import com.eldarex.projectreader.Adapters.CustomSettingsRecyclerView.SettingsViewHolders.SettingsAboutViewHolder;
import com.eldarex.projectreader.Adapters.CustomSettingsRecyclerView.SettingsViewHolders.SettingsAccountViewHolder;
import com.eldarex.projectreader.Adapters.CustomSettingsRecyclerView.SettingsViewHolders.SettingsHeaderViewHolder;
import com.eldarex.projectreader.Adapters.CustomSettingsRecyclerView.SettingsViewHolders.SettingsSettingsViewHolder;
import com.eldarex.projectreader.DataModels.MachineFilter.MachineModel;
import com.eldarex.projectreader.Helpers.FlavorUtils;
import com.eldarex.projectreader.Helpers.SharedPreferencesContext;
import com.eldarex.projectreader.Interfaces.SettingsCallbacks.SettingsAdapterCallback;
import com.eldarex.projectreader.Interfaces.SettingsCallbacks.SettingsViewHolderCallback;
import com.eldarex.projectreader.R;
import com.eldarex.projectreader.Settings.SettingsManager;
import com.eldarex.projectreader.Utilities.ParseMachines;
import com.eldarex.projectreader.Web.UserManager;

public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType; TYPE_HEADER being 0 also matches what the
     * superclass returns by default.
     */
    private final int TYPE_HEADER = 0;
    private final int TYPE_SETTINGS = 1;
    private final int TYPE_ACCOUNT = 2;
    private final int TYPE_ABOUT = 3;
    private final int TYPE_VERSION = 4;

    private Context context;

    private UserManager userManager;
    private SettingsManager settingsManager;

    /**
     * May be null, in which case taps and switch changes are dropped.
     */
    @Nullable
    private SettingsAdapterCallback settingsAdapterCallback;

    public SettingsAdapter(Context context,
                           UserManager userManager,
                           SettingsManager settingsManager,
                           @Nullable SettingsAdapterCallback settingsAdapterCallback) {
        this.context = context;
        this.userManager = userManager;
        this.settingsManager = settingsManager;
        this.settingsAdapterCallback = settingsAdapterCallback;
    }

    @Override
    public int getItemViewType(int position) {
        // Position-to-type table for the twelve rows counted by getItemCount; any position outside
        // 0 to 11 falls to the superclass, which yields 0, the header type.
        switch (position) {
            case 0: return TYPE_HEADER;
            case 1: return TYPE_SETTINGS;
            case 2: return TYPE_SETTINGS;
            case 3: return TYPE_HEADER;
            case 4: return TYPE_ACCOUNT;
            case 5: return TYPE_ACCOUNT;
            case 6: return TYPE_HEADER;
            case 7: return TYPE_ABOUT;
            case 8: return TYPE_ABOUT;
            case 9: return TYPE_ABOUT;
            case 10: return TYPE_VERSION;
            case 11: return TYPE_HEADER;

            default:
                break;
        }

        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;

        // Header holders get no callback, so header rows cannot report taps; every other row type
        // is wired to settingsViewHolderCallback, and the settings type also receives the context.
        switch (viewType) {
            case TYPE_HEADER:
                v = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.layout_settings_header_view, parent, false);

                return new SettingsHeaderViewHolder(v);

            case TYPE_SETTINGS:
                v = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.layout_settings_settings_view, parent, false);

                return new SettingsSettingsViewHolder(v, settingsViewHolderCallback, context);

            case TYPE_ACCOUNT:
                v = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.layout_settings_account_view, parent, false);

                return new SettingsAccountViewHolder(v, settingsViewHolderCallback);

            case TYPE_ABOUT:
                v = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.layout_settings_about_view, parent, false);

                return new SettingsAboutViewHolder(v, settingsViewHolderCallback);

            case TYPE_VERSION:
                v = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.layout_settings_about_version_view, parent, false);

                return new SettingsAboutVersionViewHolder(v, settingsViewHolderCallback);
        }

        // Only reached for a view type that getItemViewType never produces.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are recycled between rows of the same type, so every bind sets colour and
        // typeface again rather than relying on what the holder last showed.
        if(holder instanceof SettingsHeaderViewHolder) {
            SettingsHeaderViewHolder settingsHeaderViewHolder = (SettingsHeaderViewHolder) holder;

            settingsHeaderViewHolder.headerTextView.setTextColor(
                    context.getResources().getColor(FlavorUtils.getSettingsForegroundTextColorId())
            );
            settingsHeaderViewHolder.headerTextView.setTypeface(
                    FlavorUtils.getRegularFont(context)
            );

            // The header label depends on position; position 11 gets an empty label, leaving a
            // blank closing header.
            switch (position) {
                case 0:
                    settingsHeaderViewHolder.headerTextView.setText(
                            context.getString(R.string.settings)
                    );
                    break;

                case 3:
                    settingsHeaderViewHolder.headerTextView.setText(
                            context.getString(R.string.account)
                    );
                    break;

                case 6:
                    settingsHeaderViewHolder.headerTextView.setText(
                            context.getString(R.string.about)
                    );
                    break;

                case 11:
                    settingsHeaderViewHolder.headerTextView.setText(
                            ""
                    );
                    break;
            }

        } else if (holder instanceof SettingsSettingsViewHolder) {
            // Positions 1 and 2 share this holder type, so each case selects its own sub-view
            // through showSwitchView or showMachineSelectionView before filling it.
            switch (position) {
                case 1:
                    SettingsSettingsViewHolder statisticsViewHolder = (SettingsSettingsViewHolder) holder;

                    statisticsViewHolder.showSwitchView();

                    statisticsViewHolder.titleTextView.setText(
                            context.getString(R.string.allow_usage_statistics)
                    );

                    statisticsViewHolder.titleTextView.setTextColor(
                            context.getResources().getColor(FlavorUtils.getSettingsForegroundTextColorId())
                    );

                    statisticsViewHolder.titleTextView.setTypeface(
                            FlavorUtils.getRegularFont(context)
                    );

                    // The switch mirrors the stored statistics preference on each bind; a user
                    // change travels out through onSwitchClick, not through this method.
                    statisticsViewHolder.settingsSwitch.setChecked(
                            settingsManager.allowUserStatistics()
                    );
                    // Alpha and separator visibility are set on every bind so a reused holder
                    // never keeps values from an earlier row.
                    statisticsViewHolder.settingsSwitch.setAlpha(1f);
                    statisticsViewHolder.separator.setVisibility(View.VISIBLE);
                    break;

                case 2:
                    SettingsSettingsViewHolder machineSettingsViewHolder =
                            (SettingsSettingsViewHolder) holder;
                    machineSettingsViewHolder.showMachineSelectionView();

                    // A new ParseMachines is built on every bind of this row to look up the
                    // machine whose id SharedPreferencesContext holds.
                    ParseMachines parseMachines = new ParseMachines(context);
                    MachineModel selectedMachine =
                            parseMachines.getSelectedMachine(
                                    SharedPreferencesContext.getSelectedMachineId(context)
                            );

                    machineSettingsViewHolder.titleTextView.setText(
                            context.getString(R.string.machine_settings_title)
                    );

                    machineSettingsViewHolder.titleTextView.setTextColor(
                            context.getResources().getColor(FlavorUtils.getSettingsForegroundTextColorId())
                    );

                    machineSettingsViewHolder.titleTextView.setTypeface(
                            FlavorUtils.getRegularFont(context)
                    );

                    // Each <tm> marker in the public name is replaced by the trademark string
                    // resource, and the result is parsed as HTML, so markup from either source is
                    // rendered rather than shown literally.
                    machineSettingsViewHolder.machineName.setText(
                            Html.fromHtml(
                                selectedMachine.getPublicName().replaceAll("<tm>", context.getString(R.string.trademark))
                            )
                    );

                    machineSettingsViewHolder.machineName.setTextColor(
                            context.getResources().getColor(FlavorUtils.getSettingsForegroundTextColorId())
                    );

                    machineSettingsViewHolder.machineName.setTypeface(
                            FlavorUtils.getRegularFont(context)
                    );
                    machineSettingsViewHolder.separator.setVisibility(View.VISIBLE);

                    break;
            }

        } else if (holder instanceof SettingsAccountViewHolder) {
            // Position 4 shows the account label and the user's email; position 5 reuses the same
            // holder type as the logout row, with its own colour and an empty second line.
            switch (position) {
                case 4:
                    SettingsAccountViewHolder settingsAccountViewHolder = (SettingsAccountViewHolder) holder;

                    settingsAccountViewHolder.accountTextView.setText(
                            context.getString(R.string.user_account)
                    );

                    settingsAccountViewHolder.accountTextView.setTextColor(
                            context.getResources().getColor(FlavorUtils.getSettingsForegroundTextColorId())
                    );

                    settingsAccountViewHolder.accountTextView.setTypeface(
                            FlavorUtils.getRegularFont(context)
                    );

                    // The email is read from UserManager at bind time, so after the signed-in user
                    // changes the row must be rebound to show the new address.
                    settingsAccountViewHolder.currentUserTextView.setText(
                            userManager.getLoggedInUsersEmailAddress()
                    );

                    settingsAccountViewHolder.currentUserTextView.setTextColor(
                            context.getResources().getColor(FlavorUtils.getSettingsForegroundTextColorId())
                    );

                    settingsAccountViewHolder.currentUserTextView.setTypeface(
                            FlavorUtils.getRegularFont(context)
                    );
                    settingsAccountViewHolder.separator.setVisibility(
                            View.VISIBLE
                    );
                    break;

                case 5:
                    SettingsAccountViewHolder settingsLogoutViewHolder = (SettingsAccountViewHolder) holder;

                    settingsLogoutViewHolder.accountTextView.setText(
                            context.getResources().getString(R.string.logout)
                    );

                    // Both text lines of the logout row use the logout colour resource instead of
                    // the foreground colour used elsewhere.
                    settingsLogoutViewHolder.accountTextView.setTextColor(
                            context.getResources().getColor(FlavorUtils.getSettingsLogoutTextColorId())
                    );

                    settingsLogoutViewHolder.accountTextView.setTypeface(
                            FlavorUtils.getRegularFont(context)
                    );

                    // Clearing the second line matters because a holder bound earlier at position
                    // 4 would still show the email address.
                    settingsLogoutViewHolder.currentUserTextView.setText(
                            ""
                    );

                    settingsLogoutViewHolder.currentUserTextView.setTextColor(
                            context.getResources().getColor(FlavorUtils.getSettingsLogoutTextColorId())
                    );

                    settingsLogoutViewHolder.currentUserTextView.setTypeface(
                            FlavorUtils.getRegularFont(context)
                    );
                    settingsLogoutViewHolder.separator.setVisibility(
                            View.VISIBLE
                    );
                    break;
            }

        } else if (holder instanceof SettingsAboutViewHolder) {
            // All three link rows share colour and typeface; only the label differs by position,
            // and taps on the same positions are routed in onClick.
            SettingsAboutViewHolder settingsAboutViewHolder = (SettingsAboutViewHolder) holder;

            settingsAboutViewHolder.aboutTextView.setTextColor(
                    context.getResources().getColor(FlavorUtils.getSettingsForegroundTextColorId())
            );
            settingsAboutViewHolder.aboutTextView.setTypeface(
                    FlavorUtils.getRegularFont(context)
            );

            switch (position) {
                case 7:
                    settingsAboutViewHolder.aboutTextView.setText(
                            context.getString(R.string.privacy_policy)
                    );
                    break;

                case 8:
                    settingsAboutViewHolder.aboutTextView.setText(
                            context.getString(R.string.mysewnet_portal)
                    );
                    break;

                case 9:
                    settingsAboutViewHolder.aboutTextView.setText(
                            context.getString(R.string.licenses)
                    );
                    break;
            }
        } else if (holder instanceof SettingsAboutVersionViewHolder) {
            switch (position) {
                case 10:
                    SettingsAboutVersionViewHolder settingsAboutVersionViewHolder =
                            (SettingsAboutVersionViewHolder) holder;
                    settingsAboutVersionViewHolder.aboutVersionTextView.setText(
                            context.getString(R.string.version)
                    );

                    settingsAboutVersionViewHolder.aboutVersionTextView.setTextColor(
                            context.getResources().getColor(
                                    FlavorUtils.getSettingsForegroundTextColorId()
                            )
                    );

                    settingsAboutVersionViewHolder.aboutVersionTextView.setTypeface(
                            FlavorUtils.getRegularFont(context)
                    );

                    // The version shown is a fixed string literal, not read from the package, so
                    // it changes only when this line is edited.
                    settingsAboutVersionViewHolder.appVersionTextView.setText(
                            "1.0.4"
                    );

                    settingsAboutVersionViewHolder.appVersionTextView.setTextColor(
                            context.getResources().getColor(
                                    FlavorUtils.getSettingsForegroundTextColorId()
                            )
                    );

                    settingsAboutVersionViewHolder.appVersionTextView.setTypeface(
                            FlavorUtils.getRegularFont(context)
                    );

                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Fixed row count; it must agree with the table in getItemViewType and the position cases
        // in onBindViewHolder and onClick.
        return 12;
    }

    /**
     * Created in a field initializer, so it exists before onCreateViewHolder passes it to any
     * holder.
     */
    private SettingsViewHolderCallback settingsViewHolderCallback =
            new SettingsViewHolderCallback() {

                @Override
                public void onSwitchClick(int position, boolean statusCode) {
                    if (settingsAdapterCallback != null) {
                        settingsAdapterCallback.onCollectAnonymousDataSwitchClick(statusCode);
                    }
                }

                @Override
                public void onClick(int position) {
                    // Without an adapter callback, taps have no effect.
                    if(settingsAdapterCallback == null) {
                        return;
                    }

                    // Only these positions act on a tap; headers, the user row at 4 and the
                    // version row at 10 fall through, and a new clickable row needs its own case
                    // here.
                    switch (position) {
                        case 2:
                            settingsAdapterCallback.onMachineTabClicked();
                            break;

                        case 5:
                            settingsAdapterCallback.onLogoutClick();
                            break;

                        case 7:
                            settingsAdapterCallback.onPrivacyPolicyURLClick();
                            break;

                        case 8:
                            settingsAdapterCallback.onMySewnetPortalURLClick();
                            break;

                        case 9:
                            settingsAdapterCallback.onLicensesClick();
                            break;
                    }
                }
            };

}
