/*
 * Walks a purchase from the dashboard's water box through an item's store and history to
 * ChooseCard, then back to a fresh InventoryActivity. approveCharges is called first, and ok
 * answers each dialog in turn. Rows are found by their visible text through PaymentTest.row, which
 * scrolls each RecyclerView position into view. The Water quantity is read at both ends: 24 pieces
 * left becomes 23 after the 50cl purchase.
 */
package com.beltador.fitnesscentral;

import static com.beltador.fitnesscentral.PaymentTest.ok;
import static com.beltador.fitnesscentral.PaymentTest.pages;
import static com.beltador.fitnesscentral.PaymentTest.row;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.beltador.fitnesscentral.inventory.InventoryActivity;
import com.beltador.fitnesscentral.inventory.ItemActivity;
import com.beltador.fitnesscentral.ui.ChooseCard;
import com.beltador.fitnesscentral.ui.Dashboard;

import org.junit.Test;

/** Job 13: the inventory, an item's store and purchase history, and buying a category with a card. */
public class InventoryTest extends AppTest {

    @Test
    public void itemStoreHistoryAndBuyingWithACard() throws Exception {
        approveCharges();
        Dashboard dashboard = next(logIn(ADA, ADA_PASSWORD), Dashboard.class);
        dashboard.findViewById(R.id.water_box).performClick();
        InventoryActivity inventory = next(dashboard, InventoryActivity.class);
        // The inventory loads asynchronously, so the Water row is awaited before its quantity is
        // read and its card tapped.
        await(() -> row(inventory, R.id.inventory_list, R.id.item_title, "Water") != null);
        assertEquals("24 Pieces left", text(row(inventory, R.id.inventory_list, R.id.item_title, "Water"), R.id.item_quantity));
        row(inventory, R.id.inventory_list, R.id.item_title, "Water").findViewById(R.id.item_card).performClick();

        ItemActivity item = next(inventory, ItemActivity.class);
        assertEquals("Water", text(item, R.id.item_title));
        await(() -> row(item, R.id.inventory_item_list, R.id.inventory_item_title, "75cl (₦300)") != null);
        assertEquals("24", text(item, R.id.inventory_items_left_number));
        ViewPager2 tabs = item.findViewById(R.id.view_pager);
        // Page 1 of the ViewPager2 is the purchase history; false sets it without a smooth scroll,
        // so the page changes at once.
        tabs.setCurrentItem(1, false);
        // Only the successful purchase of the seed is listed.
        await(() -> row(item, R.id.inventory_purchase_history_list, R.id.inventory_item_title, "Water (₦200)") != null);
        assertEquals(1, ((RecyclerView) item.findViewById(R.id.inventory_purchase_history_list)).getAdapter().getItemCount());
        // The history row prints the date and the time on two lines.
        assertEquals("2021-03-01\n10:00", text(row(item, R.id.inventory_purchase_history_list, R.id.inventory_item_title, "Water (₦200)"), R.id.inventory_item_history_date));

        tabs.setCurrentItem(0, false);
        await(() -> row(item, R.id.inventory_item_list, R.id.inventory_item_title, "50cl (₦200)") != null);
        // Buying asks for confirmation with the price and size, then starts ChooseCard, which
        // shows three pages for Ada's cards.
        row(item, R.id.inventory_item_list, R.id.inventory_item_title, "50cl (₦200)").findViewById(R.id.inventory_item_buy_img).performClick();
        assertEquals("₦200 will be deducted from your card \n and 50cl will be added to your tab \n Proceed?", ok());
        ChooseCard choose = next(item, ChooseCard.class);
        await(() -> pages(choose) == 3);
        assertEquals("₦200", text(choose, R.id.plan_charge));
        choose.findViewById(R.id.pay).performClick();
        // The first ok confirms payment with the card shown; the second returns the success
        // message naming the card ending 4081. After that, InventoryActivity is started again with
        // one piece fewer.
        ok();
        assertEquals("Water (50cl) was bought for ₦200 with the card ending in 4081", ok());
        InventoryActivity after = next(choose, InventoryActivity.class);
        await(() -> "23 Pieces left".equals(text(row(after, R.id.inventory_list, R.id.item_title, "Water"), R.id.item_quantity)));
    }
}
