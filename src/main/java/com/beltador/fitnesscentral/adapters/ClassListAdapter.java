/*
 * Lists gym classes with a switch on each row that reserves or cancels the member's place through
 * the API. getView fills each row from ClassData and sets a listener that calls reserveClass or
 * unreserveClass, chosen by the row's stored isRegistered value. Each call posts the current
 * user's token, member id and class id with Fuel. On success it broadcasts the server's refreshed
 * reserved-class and today-class lists in the data extra of ReservedTransfer and TodayTransfer
 * intents. The shared checked flag lets code move a switch to the server's answer without the
 * listener posting again.
 */
package com.beltador.fitnesscentral.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.github.kittinunf.fuel.Fuel;
import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.Handler;
import com.github.kittinunf.fuel.core.Request;
import com.github.kittinunf.fuel.core.Response;
import com.beltador.fitnesscentral.R;
import com.beltador.fitnesscentral.models.ClassData;
import com.beltador.fitnesscentral.models.UserDetails;
import com.beltador.fitnesscentral.reusables.Utilities;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassListAdapter extends BaseAdapter {

    private ArrayList<ClassData> classDatas = new ArrayList<>();
    private Context context;
    /**
     * Set by reserveClass and unreserveClass, and dismissed by their response handlers.
     */
    ProgressDialog progressDialog;
    /**
     * Shared by every row: false means the next switch change came from code and must be ignored,
     * and the listener sets it back to true when it skips that change.
     */
    boolean checked = true;

    public ClassListAdapter(Context context, ArrayList<ClassData> classDatas) {
        this.context = context;
        this.classDatas = classDatas;
    }

    @Override
    public int getCount() {
        return classDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.class_item, null);
            holder.name = convertView.findViewById(R.id.name);
            holder.time = convertView.findViewById(R.id.time);
            holder.date = convertView.findViewById(R.id.date);
            holder.active = convertView.findViewById(R.id.active);
            holder.classLocation = convertView.findViewById(R.id.classLocation);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(classDatas.get(position).getClass_name());
        holder.time.setText(classDatas.get(position).getRecurring_days() + " " +
                Utilities.formatText(classDatas.get(position).getStart_time(),"yyyy-MM-dd HH:mm:ss","h:mm a"));
        // Shows the registered count over the capacity, for example 12/20.
        holder.date.setText(classDatas.get(position).getReg_count() + "/" + classDatas.get(position).getAttendance_cap());
        // A recycled row still has the listener of the class it showed before, which must not
        // fire for this change.
        holder.active.setOnCheckedChangeListener(null);
        // The switch shows the registration state stored in ClassData, which nothing in this
        // adapter updates after a request.
        holder.active.setChecked(classDatas.get(position).isRegistered());
        holder.classLocation.setText(classDatas.get(position).getClass_location());

        // The listener keeps the position it was bound with; the catch below handles a list that
        // has since become shorter than that position.
        holder.active.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skip the change made programmatically after a server response
                if(!checked){
                    checked = true;
                    return;
                }
                try{
                    // The choice rests on the stored isRegistered value and not on isChecked: a
                    // registered class is cancelled, and any other class is reserved.
                    if (classDatas.get(position).isRegistered() && (!classDatas.isEmpty())) {
                        unreserveClass(classDatas.get(position).getClass_name(),classDatas.get(position).getClass_id(), holder.active, position);
                    } else {
                        reserveClass(classDatas.get(position).getClass_name(),classDatas.get(position).getClass_id(), holder.active, position);
                    }
                }catch (IndexOutOfBoundsException e){
                    e.printStackTrace();
                }
            }
        });
        return convertView;
    }

    private void reserveClass(String class_name, long classId, SwitchCompat switcher, int position) {
        // The dialog is not cancelable, so it stays on screen until one of the response handlers
        // dismisses it.
        progressDialog = ProgressDialog.show(context, null, "Reserving class...", false, false);
        List<Pair<String, Object>> body = new ArrayList<>();
        UserDetails user = Utilities.getCurrentUser(context);
        body.add(new Pair<String, Object>("token", user.getToken()));
        body.add(new Pair<String, Object>("mem_id", user.getId()));
        body.add(new Pair<String, Object>("class_id", classId));
        // The reply nests success and the two lists under data; a refusal, or a reply with no data
        // object, is reported from the top-level message.
        Fuel.post("https://api.gymapp.example/api/reserve-a-class", body).responseString(new Handler<String>() {
            @Override
            public void success(Request request, Response response, String result) {
                Log.d("RESERVE", result);
                try {
                    JSONObject reply = new JSONObject(result);
                    JSONObject object = reply.optJSONObject("data");
                    if(object != null) {
                        boolean success = object.getBoolean("success");
                        if (success) {
                            Intent intent = new Intent("ReservedTransfer");
                            // Each list is sent as the JSON array's string form, so a receiver
                            // must parse it again.
                            intent.putExtra("data", String.valueOf(object.getJSONObject("reserved_classes").getJSONArray("dataResponse")));
                            context.sendBroadcast(intent);
                            Log.d("RESERVE-IN-VIEW", String.valueOf(object.getJSONObject("reserved_classes").getJSONArray("dataResponse")));
                            Intent intent2 = new Intent("TodayTransfer");
                            intent2.putExtra("data", String.valueOf(object.getJSONObject("classes").getJSONArray("dataResponse")));
                            context.sendBroadcast(intent2);
                            Log.d("TODAY-IN-VIEW", String.valueOf(object.getJSONObject("classes").getJSONArray("dataResponse")));
                            Utilities.showDialog(context, class_name + " has been reserved.");
                            // The flag is cleared around setChecked so the listener ignores this
                            // change made by code instead of posting again; it is set again after,
                            // as a switch already in that state fires no change.
                            checked =false;
                            switcher.setChecked(true);
                            checked = true;
                        } else {
                            Utilities.showDialog(context, reply.getString("message"));
                            checked = false;
                            switcher.setChecked(false);
                            checked = true;
                        }
                    }else{
                        Utilities.showDialog(context, reply.getString("message"));
                        checked = false;
                        switcher.setChecked(false);
                        checked = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dismiss call comes after the catch, so a malformed reply still closes the
                // dialog, but it leaves the switch where the user moved it.
                progressDialog.dismiss();
            }

            @Override
            public void failure(Request request, Response response, FuelError fuelError) {
                progressDialog.dismiss();
                // The text of response.toString() is shown as the error, and the switch goes back
                // to off because no reservation was made.
                Utilities.showDialog(context, response.toString());
                checked = false;
                switcher.setChecked(false);
                checked = true;
            }
        });
    }

    private void unreserveClass(String class_name, long classId, SwitchCompat active, int position) {
        progressDialog = ProgressDialog.show(context, null, "Unreserving class...", false, false);
        List<Pair<String, Object>> body = new ArrayList<>();
        UserDetails user = Utilities.getCurrentUser(context);
        body.add(new Pair<String, Object>("token", user.getToken()));
        body.add(new Pair<String, Object>("mem_id", user.getId()));
        body.add(new Pair<String, Object>("class_id", classId));
        // Unlike the reserve reply, success sits at the top level here and both lists are nested
        // under classes, while the text of a refusal is read from the key e.
        Fuel.post("https://api.gymapp.example/api/cancel-class-reservation", body).responseString(new Handler<String>() {
            @Override
            public void success(Request request, Response response, String result) {
                Log.d("GOTTEN_RESP",result);
                try {
                    JSONObject object = new JSONObject(result);
                    // getBoolean throws JSONException when success is missing; the catch below
                    // logs it without moving the switch back.
                    boolean success = object.getBoolean("success");
                    if (success) {
                        Intent intent = new Intent("ReservedTransfer");
                        intent.putExtra("data", String.valueOf(object.getJSONObject("classes").getJSONObject("reserved_classes").getJSONArray("dataResponse")));
                        context.sendBroadcast(intent);
                        Intent intent2 = new Intent("TodayTransfer");
                        intent2.putExtra("data", String.valueOf(object.getJSONObject("classes").getJSONObject("classes").getJSONArray("dataResponse")));
                        context.sendBroadcast(intent2);
                        Utilities.showDialog(context, class_name + " has been unreserved.");
                        checked = false;
                        active.setChecked(false);
                        checked = true;
                    } else {
                        Utilities.showDialog(context, object.getString("e"));
                        checked = false;
                        active.setChecked(true);
                        checked = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }

            @Override
            public void failure(Request request, Response response, FuelError fuelError) {
                progressDialog.dismiss();
                Utilities.showDialog(context, response.toString());
                checked = false;
                // On a failed request the switch returns to on, because the reservation was not
                // cancelled.
                active.setChecked(true);
                checked = true;
            }
        });
    }

    private class ViewHolder {
        TextView name, time, date,classLocation;
        SwitchCompat active;
    }
}
