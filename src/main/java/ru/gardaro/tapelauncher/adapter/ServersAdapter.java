/*
 * Shows one row per server in a RecyclerView, built from three parallel lists (online count, ping,
 * text) that the caller passes in and the adapter keeps by reference. Row views are inflated from
 * the servers_item layout and held by ViewHolder; onBindViewHolder reads all three lists at the
 * same position, while getItemCount takes its size from the online list only. The connect button
 * plays a click animation and then calls StartCallBackGame on the context, so the adapter must be
 * built with a MainActivity as its context.
 */
package ru.gardaro.tapelauncher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.gardaro.tapelauncher.R;
import ru.gardaro.tapelauncher.activity.MainActivity;

public class ServersAdapter extends RecyclerView.Adapter<ServersAdapter.ViewHolder> {
    /**
     * The three lists are parallel: index i of each describes the same server, so the ping and
     * text lists must be at least as long as the online list.
     */
    private List<String> mText = null;
    private List<Integer> mOnline = null;
    private List<Integer> mPing = null;
    private LayoutInflater mInflater = null;
    private Context mContext = null;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvText;
        TextView tvOnline;
        TextView tvPing;
        ImageButton buttonConnect;

        /**
         * The child views are looked up once per inflated row, so binding a recycled row only sets
         * text and the listener.
         */
        ViewHolder(View view){
            super(view);
            tvOnline=view.findViewById(R.id.textView16);
            tvPing=view.findViewById(R.id.textView17);
            tvText=view.findViewById(R.id.textView18);
            buttonConnect = view.findViewById(R.id.imageButton5);
        }
        public void onClick(View view) {

        }
    }


    // строка с данными для отображения в RecyclerView
    public ServersAdapter(Context context, List<Integer> online, List<Integer> ping, List<String> text ) {
        this.mInflater = LayoutInflater.from(context);
        this.mOnline=online;
        this.mPing = ping;
        this.mText = text;
        this.mContext = context;
    }

    @Override
    public ServersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets the RecyclerView add the row itself, while parent
        // still supplies the layout params for the row's root.
        View view = mInflater.inflate(R.layout.servers_item, parent, false);
        return new ServersAdapter.ViewHolder(view);
    }

    // связываем каждый элемент в RecyclerView с данными
    @Override
    public void onBindViewHolder(ServersAdapter.ViewHolder holder, int position) {
        // One position indexes all three lists; for example, position 2 shows the third online
        // count, the third ping and the third name together.
        Integer online = mOnline.get(position);
        Integer ping = mPing.get(position);
        String text = mText.get(position);
        // The Integer is appended by string concatenation, so an online count of 15 shows as
        // "Онлайн  -  15".
        holder.tvOnline.setText("Онлайн  -  "+online);
        holder.tvPing.setText("PING  -  "+ping);
        holder.tvText.setText(text);
        // A recycled holder gets a new listener on every bind, replacing the old one; the click
        // itself uses no row data and starts the same callback whichever server row was tapped.
        holder.buttonConnect.setOnClickListener(view -> {
            Animation myAnim = AnimationUtils.loadAnimation(mContext, R.anim.button_click);
            holder.buttonConnect.startAnimation(myAnim);
            ((MainActivity)mContext).StartCallBackGame();
        });
    }

    @Override
    public int getItemCount() { return mOnline.size(); }

    public interface ItemClickListener{
        void onItemClick(View view, int position);
    }
}
