/*
 * Handles a click on a settings preference by opening a dialog that edits a list of hostnames. The
 * saved comma-separated value is split into items and shown by ListInputAdapter over a
 * fragment-scoped ListInputViewModel. The add button and the keyboard action both check input with
 * HostnameNotEmptyCheck, pass it through HostExtractor and store it through
 * SaveListPreferenceCallback.
 */
package com.code.app.view.more.settings

import alert.showAlert
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import com.applovin.exoplayer2.a.l0_2
import com.code.app.view.main.listinput.AddItemClickListener
import com.code.app.view.main.listinput.AddItemEditorListener
import com.code.app.view.main.listinput.HostnameAlertLambda
import com.code.app.view.main.listinput.ListInputAdapter
import com.code.app.view.main.listinput.ListInputItem
import com.code.app.view.main.listinput.ListInputViewModel
import instadownload.advanceddownloader.com.R
import instadownload.advanceddownloader.com.databinding.LayoutInputListBinding

/**
 * Click on the trusted-hostnames preference: a dialog with the saved hostnames, an input to add
 * one and a remove button on each row; every change is saved at once. (R8 had merged this
 * callback into app.ads.admob.CallbackDispatcher.)
 */
class WhitelistHostnamesPreferenceClick(private val target: SettingsActivity.SettingsFragment) :
    Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        target.run {
            activity?.also { activity ->
                val preferences = this@run.preferenceManager.sharedPreferences

                // Reads the value under the preference's key and splits it on commas, dropping
                // empty pieces: "a.com,,b.com," gives two items, a.com and b.com. No preferences
                // or no stored value gives an empty list.
                val list: List<ListInputItem> = preferences
                    ?.getString(preference.key, null)
                    ?.let { saved ->
                        saved.split(",")
                            .mapNotNull { s -> s.takeIf { it.isNotEmpty() }?.let { ListInputItem(it) } }
                    } ?: emptyList()

                val alerter = HostnameNotEmptyCheck(activity)
                val extractor = HostExtractor
                val save = SaveListPreferenceCallback(this@run, preference)

                // Read again so the dialog is skipped if the fragment lost its activity; the click
                // still counts as handled.
                val currentActivity = this@run.activity ?: return@also

                // Obtained from the fragment's ViewModelStore, so the same view model is returned
                // for every dialog opened while the fragment lives.
                val viewModel: ListInputViewModel = ViewModelProvider(
                    this@run,
                    ViewModelProvider.AndroidViewModelFactory.getInstance(this@run.activity!!.application)
                ).get(ListInputViewModel::class.java)

                val binding = LayoutInputListBinding.inflate(currentActivity.layoutInflater)

                val inputList = binding.listView
                val message = currentActivity.getString(R.string.empty_list_message)
                val emptyView = binding.incEmptyList.root
                emptyView.enabledAds = false
                emptyView.setMessage(message)

                val listInputAdapter = ListInputAdapter(inputList, viewModel, this@run, emptyView)
                listInputAdapter.setLoadMoreEnabled(false)
                listInputAdapter.refreshListener?.run {
                    setAllowRefresh(false)
                }

                listInputAdapter.itemActionListener = l0_2(3, save, listInputAdapter)

                inputList.adapter = listInputAdapter

                // The add button and the keyboard's editor action get the same check, extractor
                // and save callback, so both ways of adding behave alike.
                binding.ibAdd.setOnClickListener(
                    AddItemClickListener(
                        binding,
                        listInputAdapter,
                        alerter,
                        extractor,
                        save
                    )
                )

                binding.etInput.setOnEditorActionListener(
                    AddItemEditorListener(binding, listInputAdapter, alerter, extractor, save)
                )

                // The saved items go to the view model only after the adapter and listeners are
                // attached.
                viewModel.reset.value = list.toMutableList()

                showAlert(currentActivity, null, HostnameAlertLambda(binding))
            }
        }
        return true
    }
}
