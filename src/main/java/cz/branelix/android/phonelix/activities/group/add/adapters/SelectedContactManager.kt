/*
 * Connects contact list rows to the shared selection held by the communicator. It shows that
 * selection in checkboxes and passes selection changes on, matching users by email.
 */
package cz.branelix.android.phonelix.activities.group.add.adapters

import android.view.View
import android.widget.CheckBox

import cz.branelix.android.phonelix.R
import cz.branelix.android.phonelix.activities.group.add.AddToGroupComunicator
import cz.branelix.android.phonelix.items.PhonelixUser

class SelectedContactManager(
        val communicator:AddToGroupComunicator)
{
    private fun isSelected(user: PhonelixUser):Boolean {
        return communicator.selected.any { it.email == user.email }
    }

    fun  isSelected(phonelixUser: PhonelixUser, checkBox: CheckBox){
        checkBox.isChecked=isSelected(phonelixUser)
    }

    fun onChangeSelection(phonelixUser: PhonelixUser, isChecked:Boolean){
        communicator.onSelectedChange(phonelixUser,isChecked)
    }

    fun onChangeSelection(phonelixUser: PhonelixUser, view: View){
        // Sets the row's checkbox to the opposite of the current selection instead of calling the
        // communicator, so the stored selection changes only through whatever reacts to that
        // checkbox.
        view.findViewById<CheckBox>(R.id.checkBox).isChecked=!isSelected(phonelixUser)
    }
}
