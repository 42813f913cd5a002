/*
 * List adapter that shows chat messages in two bubble layouts: messages of type RADIO use the
 * left-aligned cell and every other type the right-aligned one. The list passed to the constructor
 * is kept by reference, and the add, clear and replace methods change it and then notify the
 * attached view. getView reuses a recycled row only when the type tag stored on it matches, caches
 * child views in a ViewHolder, and loads each sender avatar through Picasso.
 */
package br.com.cyroto.rcappmundo.base.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.cyroto.radio100fm.R;
import br.com.cyroto.rcappmundo.base.models.ChatMessage;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final ArrayList<ChatMessage> itens;
    private Context context;

    /**
     * The list is not copied, so changes the caller makes to it directly show up only after
     * notifyDataSetChanged is called.
     */
    public ChatAdapter (Context context, ArrayList<ChatMessage> itens) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itens = itens;
    }

    public void addItem(ChatMessage item){
        itens.add(item);
        notifyDataSetChanged();
    }

    public void clear(){
        itens.clear();
        notifyDataSetChanged();
    }

    public void addAll(ArrayList<ChatMessage> itens){
        this.itens.addAll(itens);
        notifyDataSetChanged();
    }

    public void replaceAll(ArrayList<ChatMessage> newList){
        itens.clear();
        itens.addAll(newList);
        notifyDataSetChanged();
    }

    public int getCount() {
        return itens.size();
    }

    @Override
    public ChatMessage getItem(int position) {
        return itens.get(position);
    }

    /**
     * Ids are positions, so they shift when items are inserted or removed and do not identify a
     * message.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The value from getType is used directly as the view type, so it must lie between 0 and
        // getViewTypeCount() minus 1, the range of MessageType ordinals.
        return getItem(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        return ChatMessage.MessageType.values().length;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage message = getItem(position);
        int viewType = getItemViewType(position);

        // Needs to inflate a view?
        boolean needToInflate = false;

        // A recycled row is reused when its stored type tag equals the needed type; one with no
        // type tag is also reused as it is, and the holder lookup below may then return null.
        if (convertView != null){
            // checks if the view is of the correct type
            Integer storedType = (Integer) convertView.getTag(R.id.RCAppMundoUniqueItemTypeID);
            if (storedType != null){
                if (storedType.compareTo(viewType) == 0){
                    needToInflate = false;
                } else {
                    needToInflate = true;
                }
            }
        }


        // A freshly inflated row gets both tags, so later recycling can compare types and find the
        // cached views.
        if (needToInflate || convertView == null){
            // inflates the proper layout
            if(viewType == ChatMessage.MessageType.RADIO.ordinal()){ //EH A RADIO
                convertView = inflater.inflate(R.layout.chat_list_cell_left, parent, false);
            }else{
                convertView = inflater.inflate(R.layout.chat_list_cell_right, parent, false);
            }

            // View Holder pattern (caches the view pointers so that the app don't have to find the views from
            // scratch every time it needs to refresh them)
            ViewHolder holder = new ViewHolder();
            holder.message = (TextView) convertView.findViewById(R.id.chat_message_baloon);
            holder.senderPic = (ImageView) convertView.findViewById(R.id.chat_sender_pic);
            downloadAvatar(message.getAvatarUrl(), holder.senderPic);
            // tag as holder (view pointers)
            convertView.setTag(R.id.RCAppMundoUniqueHolderID, holder);
            // tag it with the item type
            convertView.setTag(R.id.RCAppMundoUniqueItemTypeID, getItemViewType(position));
        }

        // gets the holder and binds the values
        ViewHolder holder = (ViewHolder) convertView.getTag(R.id.RCAppMundoUniqueHolderID);

        Log.i("RCAppMundoChatAdapter", "Message text: " + message.getMessage());

        // The null check covers recycled rows without a holder tag; binding here runs for new and
        // recycled rows alike, so each row shows the message at its current position.
        if (holder != null){
            holder.message.setText(message.getMessage());
            downloadAvatar(message.getAvatarUrl(), holder.senderPic);
        }

        return convertView;
    }

    /**
     * Picasso shows the smile drawable while loading and when the load fails, and scales the image
     * to the chat_sender_pic dimension in both directions. Calling into on a reused ImageView
     * cancels its earlier request, so a recycled row does not end up with a previous sender's
     * picture.
     */
    public void downloadAvatar(String url, ImageView imageView){
        Picasso.with(context).
                load(url).
                placeholder(R.drawable.smile).
                error(R.drawable.smile).
                resizeDimen(R.dimen.chat_sender_pic, R.dimen.chat_sender_pic).
                into(imageView);
    }

    /**
     * Holds the bubble text view and avatar image found once per inflated row.
     */
    private class ViewHolder {
        public TextView message;
        public ImageView senderPic;

    }
}
