/*
 * Feeds a ViewPager with one page per entry in cardList, inflating card_item for each and adding
 * it to the container, so the page view also serves as its key object. The last entry is drawn as
 * a blank placeholder page. Other entries show a masked number and a type logo, and their delete
 * icon hands the entry to DeleteCallBack. setList swaps the list, and because getItemPosition
 * reports POSITION_NONE, every page is then rebuilt.
 */
package com.beltador.fitnesscentral.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.beltador.fitnesscentral.R
import com.beltador.fitnesscentral.models.Cards

class CardsAdapter(
    val context: Context,
    var cardList: List<Cards>, var callBack: DeleteCallBack
) : PagerAdapter() {

    /**
     * True when the list holds more than two entries, i.e. more than one card besides the final
     * page. Read from the current list, so it follows setList.
     */
    private val moreThanOnecard get() = cardList.size >2


    /**
     * instantiateItem returns the inflated view itself, so a page matches its key only when the
     * two are equal.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
       return cardList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val v = LayoutInflater.from(context).inflate(R.layout.card_item, container, false)
        val cardType = v.findViewById<ImageView>(R.id.credit_card)
        val deleteIcon= v.findViewById<ImageView>(R.id.delete_card)
        val cardTitle= v.findViewById<TextView>(R.id.tv_card)
        val cardNumber= v.findViewById<TextView>(R.id.card_number)
        val emptyCard= v.findViewById<TextView>(R.id.tv_empty_card)
        // The final entry is never shown as a card: its delete icon, logo, title and number are
        // hidden, leaving the empty-card text visible.
        if (position == cardList.size - 1) {
            deleteIcon.visibility = View.INVISIBLE
            cardType.visibility = View.INVISIBLE

            cardTitle.visibility = View.INVISIBLE
            cardNumber.visibility =View.INVISIBLE

        } else {

            // With exactly two entries, the only real card sits at size - 2 and gets no delete
            // icon or listener. Example: size 2 puts position 0 here, while size 3 sends positions
            // 0 and 1 to the deletable branch.
            if (position == cardList.size - 2 && !moreThanOnecard) {
                deleteIcon.visibility =View.GONE
                cardNumber.text = "XXXX XXXX XXXX ${cardList[position].last4}"
                emptyCard.visibility =View.GONE

                // The type is matched as a substring, ignoring case. A type containing neither
                // word keeps the layout's default image.
                if (cardList[position].type.contains("master",true)) {
                    cardType.setImageResource(R.drawable.master)
                }else if (cardList[position].type.contains("verve",true)) {
                    cardType.setImageResource(R.drawable.verve)
                }

            } else {

                cardNumber.text = "XXXX XXXX XXXX ${cardList[position].last4}"
                emptyCard.visibility =View.GONE

                deleteIcon.setOnClickListener(
                    object: View.OnClickListener{
                        override fun onClick(v: View?) {
                            // Looks up the position captured when this page was built in whatever
                            // cardList holds at click time.
                            callBack.delete(cardList[position])
                        }

                    }
                );


                if (cardList[position].type.contains("master",true)) {
                    cardType.setImageResource(R.drawable.master)
                }else if (cardList[position].type.contains("verve",true)) {
                    cardType.setImageResource(R.drawable.verve)
                }


            }

        }


        // The pager expects instantiateItem to attach the page itself, and destroyItem removes
        // that same view.
        container.addView(v)

        return v
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View?)
    }

    interface DeleteCallBack{
        fun delete(addCard: Cards)
    }

     fun setList(cardList: List<Cards>){

         this.cardList=cardList
         notifyDataSetChanged()
     }

    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE makes the pager drop and re-instantiate every page after
        // notifyDataSetChanged, so the placeholder and delete-icon rules are applied again to the
        // new list.
        return POSITION_NONE
    }
    
}
