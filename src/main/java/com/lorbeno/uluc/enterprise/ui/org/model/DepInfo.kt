/*
 * Department record that can be shown as an RvTree node and passed between Android components as a
 * Parcelable. writeToParcel and CREATOR.createFromParcel must use the same field order: id, logo,
 * name, number, pId, type. getNid returns id, or an empty string when id is null. getPid returns
 * pId, and getContent returns the record itself.
 */
package com.lorbeno.uluc.enterprise.ui.org.model

import android.os.Parcel
import android.os.Parcelable

import com.lorbeno.uluc.enterprise.view.tree.RvTree

data class DepInfo(
    var id: String? = "",
    var logo: String? = "",
    var name: String? = "",
    var number: Int? = 0,
    var pId: String? = "",
    var type: String? = "") : RvTree<String>, Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(logo)
            parcel.writeString(name)
            // presence flag, followed by the value when set
            val number = this.number
            if (number != null) {
                parcel.writeInt(1)
                parcel.writeInt(number)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeString(pId)
            parcel.writeString(type)
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun getPid(): String? = pId

        override fun getNid(): String {
            return id ?: ""
        }

        override fun getContent(): Any {
            return this
        }

        companion object CREATOR : Parcelable.Creator<DepInfo> {
            override fun createFromParcel(parcel: Parcel): DepInfo {
                return DepInfo(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readString(),
                    parcel.readString())
            }

            override fun newArray(size: Int): Array<DepInfo?> {
                return arrayOfNulls(size)
            }
        }

    }
