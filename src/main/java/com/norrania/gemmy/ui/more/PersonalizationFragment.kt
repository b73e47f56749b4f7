/*
 * Settings screen for the assistant's tone and the user's profile fields. It builds one row per
 * Tone entry with a localized name and description, and checks the row matching the stored tone. A
 * tap on a row saves that tone and re-syncs every row's radio button through toneViews. The
 * nickname, occupation and about fields load from a private preferences file and write back after
 * every edit, so there is no separate save action.
 */
package com.norrania.gemmy.ui.more

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.norrania.gemmy.R
import com.norrania.gemmy.utility.PersonalizationPreferences
import com.norrania.gemmy.utility.PersonalizationPreferences.Tone

class PersonalizationFragment : Fragment() {

    /**
     * Maps each tone to its row, so that one tap can update every radio button on the screen.
     */
    val toneViews = mutableMapOf<Tone, View>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_personalization, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Back Button
        view.findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            findNavController().popBackStack()
        }

        // Dynamic Tone Options
        val toneListContainer = view.findViewById<LinearLayout>(R.id.toneListContainer)
        // Clearing both the container and the map first keeps rows from doubling, and drops stale
        // row references, if onViewCreated runs again for a new view.
        toneListContainer.removeAllViews()
        toneViews.clear()

        val context = requireContext()
        val selectedTone = PersonalizationPreferences.getTone(context)
        val inflater = LayoutInflater.from(context)

        // Tone.entries sets the row order. Both when expressions are exhaustive, so adding a Tone
        // needs a name string and a description string here, or the code won't compile.
        Tone.entries.forEach { toneOption ->
            val itemView = inflater.inflate(R.layout.item_tone_option, toneListContainer, false)
            
            itemView.findViewById<TextView>(R.id.toneName).text = when (toneOption) {
            	Tone.DEFAULT -> getString(R.string.tone_default)
            	Tone.PROFESSIONAL -> getString(R.string.tone_professional)
            	Tone.FRIENDLY -> getString(R.string.tone_friendly)
            	Tone.CANDID -> getString(R.string.tone_candid)
            	Tone.QUIRKY -> getString(R.string.tone_quirky)
            	Tone.EFFICIENT -> getString(R.string.tone_efficient)
            	Tone.NERDY -> getString(R.string.tone_nerdy)
            }
            itemView.findViewById<TextView>(R.id.toneDescription).text = when (toneOption) {
            	Tone.DEFAULT -> getString(R.string.tone_default_desc)
            	Tone.PROFESSIONAL -> getString(R.string.tone_professional_desc)
            	Tone.FRIENDLY -> getString(R.string.tone_friendly_desc)
            	Tone.CANDID -> getString(R.string.tone_candid_desc)
            	Tone.QUIRKY -> getString(R.string.tone_quirky_desc)
            	Tone.EFFICIENT -> getString(R.string.tone_efficient_desc)
            	Tone.NERDY -> getString(R.string.tone_nerdy_desc)
            }
            
            val radio = itemView.findViewById<android.widget.RadioButton>(R.id.toneRadio)
            // Only the tone read from preferences starts checked, for example QUIRKY if that was
            // the last tone saved.
            radio.isChecked = (toneOption == selectedTone)

            itemView.setOnClickListener {
                PersonalizationPreferences.setTone(requireContext(), toneOption)
                // The rows sit in a plain LinearLayout with no RadioGroup, so single choice comes
                // from this loop: it checks the tapped tone and unchecks all the others.
                toneViews.forEach { (t, v) -> v.findViewById<android.widget.RadioButton>(R.id.toneRadio).isChecked = (t == toneOption) }
            }
            
            toneViews[toneOption] = itemView
            toneListContainer.addView(itemView)
        }

        // Profile fields are kept in the "personalization_prefs" preferences
        val editNickname = view.findViewById<EditText>(R.id.editNickname)
        val editOccupation = view.findViewById<EditText>(R.id.editOccupation)
        val editAbout = view.findViewById<EditText>(R.id.editAbout)
        // MODE_PRIVATE keeps the preferences file readable only by this app.
        val prefs = context.getSharedPreferences("personalization_prefs", Context.MODE_PRIVATE)
        
        // The stored text is loaded before the watchers are attached, so filling the fields does
        // not trigger a write back.
        editNickname.setText(prefs.getString("nickname", "") ?: "")
        editOccupation.setText(prefs.getString("occupation", "") ?: "")
        editAbout.setText(prefs.getString("about", "") ?: "")
        
        editNickname.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                // apply() saves asynchronously, so queuing a write on every keystroke does not
                // block the UI thread.
                prefs.edit().putString("nickname", s.toString()).apply()
            }
        })
        
        editOccupation.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                // This stores the whole current text under "occupation" each time it changes.
                prefs.edit().putString("occupation", s.toString()).apply()
            }
        })
        
        editAbout.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                // This stores the whole current text under "about" each time it changes.
                prefs.edit().putString("about", s.toString()).apply()
            }
        })
    }
}
