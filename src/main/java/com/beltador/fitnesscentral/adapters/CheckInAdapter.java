/*
 * Shows a list of check-in timestamps, one row each, split into a weekday-and-date line and a
 * clock-time line. The constructor takes the list and the context, and getView reads the list by
 * index, while getItem and getItemId return the fixed values null and 0. Rows are recycled through
 * a ViewHolder kept in the view's tag, so findViewById runs only when a row is first inflated.
 */
package com.beltador.fitnesscentral.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltador.fitnesscentral.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CheckInAdapter extends BaseAdapter{

    Context context;
    ArrayList<String> checkInData;

    public CheckInAdapter(Context context, ArrayList<String> checkInData) {
        this.context = context;
        this.checkInData = checkInData;
    }

    @Override
    public int getCount() {
        return checkInData.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if(view == null){
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.check_in_item,null);
            holder.time = view.findViewById(R.id.time);
            holder.date = view.findViewById(R.id.date);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        Date actualDate = null,actualTime = null;
        // Parsing uses English and the fixed pattern yyyy-MM-dd HH:mm:ss, but both output formats
        // use the device's default locale, so weekday and month names follow that locale; a time
        // part of 14:07:00 comes out as 2:07 PM.
        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat formatDate = new SimpleDateFormat("EEEE, MMM d");
        SimpleDateFormat formatTime = new SimpleDateFormat("h:mm a");
        try{
            actualDate = parseFormat.parse(checkInData.get(i));
        }catch (ParseException e){
            e.printStackTrace();
        }
        try{
            actualTime = parseFormat.parse(checkInData.get(i));
        }catch (ParseException e){
            e.printStackTrace();
        }

        // A timestamp that does not parse is shown as it came, in the date field.
        holder.date.setText(actualDate == null ? checkInData.get(i) : formatDate.format(actualDate));
        // An entry that does not parse leaves the time field empty.
        holder.time.setText(actualTime == null ? "" : formatTime.format(actualTime));
        return view;
    }

    private class ViewHolder {
        TextView time,date;
    }
}
