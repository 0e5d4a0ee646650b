package com.samsung.accessory.triathlonmgr.util;

import android.content.Context;
import android.content.res.Resources;

import com.samsung.accessory.triathlonmgr.R;

/**
 * Returns localized strings for TalkBack announcements. Resources are taken once, from the context
 * given to the constructor.
 */
public class TalkbackUtils
{
    private Resources rs;

    /**
     * context must not be null, or getResources throws.
     */
    public TalkbackUtils(Context context) {
        rs = context.getResources();
    }

    // [common talkback] //[header]//[ Title]
    public String tbTitleString()
    {
        return rs.getString(R.string.tb_title);
    }

    // [common talkback] //[body]//[ List]
    public String tbListString()
    {
        return rs.getString(R.string.tb_list);
    }

    // [common talkback] //[header]//[ Header(text)]
    public String tbHeaderString()
    {
        return rs.getString(R.string.tb_header);
    }

    // [common talkback] //[header]//[ Button]
    public String tbButtonString()
    {
        return rs.getString(R.string.tb_button);
    }

    // [common talkback] //[option]//[ Drawer menu]
    public String tbDrawer_menu_String()
    {
        return rs.getString(R.string.tb_drawer_menu);
    }

    // [common talkback] //[option]//[ Tap]
    public String tbTapString()
    {
        return rs.getString(R.string.tb_tap);
    }

    // [common talkback] //[option]//[ Tick box]
    public String tbTick_box_String()
    {
        return rs.getString(R.string.tb_tick_box);
    }

    // [common talkback] //[option]//[ Expandable list]
    public String tbExpandable_listString()
    {
        return rs.getString(R.string.tb_ex_list);
    }

    // [common talkback] //[option]//[ Alert]
    public String tbAlertString()
    {
        return rs.getString(R.string.tb_alert);
    }

    // [common talkback] //[option]//[ Edit box]
    public String tbEdit_box_String()
    {
        return rs.getString(R.string.tb_edit_box);
    }

    // [common talkback] //[state]//[ (Double tap to open.)]
    public String tbDouble_tap_to_open_String()
    {
        return rs.getString(R.string.tb_dt_open);
    }

    // [common talkback] //[state]//[ State - Selected]
    public String tbSelectedString()
    {
        return rs.getString(R.string.tb_selected);
    }

    // [common talkback] //[state]//[ State - Not selected]
    public String tbNot_selected_String()
    {
        return rs.getString(R.string.tb_n_selected);
    }

    // [common talkback] //[state]//[ State - Ticked]
    public String tbTickedString()
    {
        return rs.getString(R.string.tb_ticked);
    }

    // [common talkback] //[state]//[ State - Not ticked]
    public String tbNot_ticked_String()
    {
        return rs.getString(R.string.tb_n_ticked);
    }

    // [common talkback] //[state]//[ (Double tap to expand.)]
    public String tbDouble_tap_to_expand_String()
    {
        return rs.getString(R.string.tb_dt_expand_list);
    }

    // [common talkback] //[state]//[ (Double tap to enter name)]
    public String tbEnter_name_String()
    {
        return rs.getString(R.string.tb_enter_name);
    }

    // [common talkback] //[state]//[ State - Editing]
    public String tbEditing_String()
    {
        return rs.getString(R.string.tb_edting);
    }

    // [common talkback] //[state]//[ Row, Column]
    public String tbRow_column_String(int row,int col)
    {
        // tb_row_col must hold two integer specifiers, filled in row then col order, so (2, 3)
        // puts 2 before 3. Fewer specifiers ignore the extra argument. More specifiers throw
        // MissingFormatArgumentException.
        return String.format(rs.getString(R.string.tb_row_col), row, col);
    }

    // [common talkback] //[state]//[ Tab 1 of 2]
    public String tbtab_String(int tab1,int tab2)
    {
        // tab1 is the current tab and tab2 the total, so (1, 2) matches "Tab 1 of 2". The resource
        // needs two integer specifiers in that order.
        return String.format(rs.getString(R.string.tb_1_tab_2), tab1, tab2);
    }
}
