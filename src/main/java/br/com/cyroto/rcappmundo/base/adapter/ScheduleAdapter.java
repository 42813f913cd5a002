/*
 * List adapter for programme schedule rows, each showing name, start and end time, a share button
 * and a favourite button. Rows alternate between two view types by position parity, and odd
 * positions get an extra tinted stripe. The favourite button needs a logged-in user and otherwise
 * opens the login screen; when logged in it sends the change through Downloader, updates every row
 * with the same schedule id and refreshes the list. In favourites mode the button shows a trash
 * icon and unfavouriting removes the row.
 */
package br.com.cyroto.rcappmundo.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.cyroto.radio100fm.NewLoginActivity;
import br.com.cyroto.radio100fm.R;
import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.models.Schedule;
import br.com.cyroto.rcappmundo.base.util.SmarterLog;
import br.com.cyroto.rcappmundo.base.util.Tools;
import br.com.cyroto.rcappmundo.base.webservice.Downloader;

import java.util.ArrayList;

public class ScheduleAdapter extends BaseAdapter{
	private final LayoutInflater inflater;
	private final ArrayList<Schedule> itens;
	/**
	 * True only through the three-argument constructor; the two-argument one leaves it false, so
	 * that adapter always shows heart icons.
	 */
	private boolean isFavorito;
	private Context context;

	public ScheduleAdapter (Context context, ArrayList<Schedule> itens, boolean favoritos) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itens = itens;
		this.isFavorito = favoritos;
	}
	
	public ScheduleAdapter (Context context, ArrayList<Schedule> itens) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itens = itens;
	}

	public int getCount() {
		return itens.size();
	}

	@Override
	public Schedule getItem(int position) {
		return itens.get(position);
	}

	/**
	 * Uses the schedule's own id, so ids follow the data rather than the position.
	 */
	public long getItemId(int position) {
		return itens.get(position).getId();
	}
	
	@Override
	public int getItemViewType(int position) {
		 // 0 for even positions, 1 for odd. Because the list recycles views only among rows of the
		 // same type, a row made visible for type 1 is never reused at an even position, which is
		 // why getView never hides evenColorView again.
		 return position % 2;
	}
	
	@Override
	public int getViewTypeCount() {
	  return 2;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final Schedule schedule = getItem(position);
		int type = getItemViewType(position);
		// Rows of both types share one layout; child views are looked up once and cached on the
		// row's tag.
		if (convertView == null) {
            convertView = inflater.inflate(R.layout.schedule_listview, parent, false);
            holder = new ViewHolder();
            holder.nomePrograma = (TextView) convertView.findViewById(R.id.nome_programa);
            holder.horaInicio = (TextView) convertView.findViewById(R.id.hora_inicio);
            holder.horaFinal = (TextView) convertView.findViewById(R.id.hora_final);
            holder.share = (ImageButton) convertView.findViewById(R.id.share);
            holder.fav = (Button) convertView.findViewById(R.id.fav);
            holder.evenColorView = (LinearLayout) convertView.findViewById(R.id.even);
            holder.textContainer = convertView.findViewById(R.id.txtContainer);
            holder.oddColorView = (LinearLayout) convertView.findViewById(R.id.odd);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
		holder.nomePrograma.setText(schedule.getNomePrograma().toUpperCase());
		holder.horaInicio.setText(schedule.getHoraInicio());
		holder.horaFinal.setText(schedule.getHoraFinal());

		// Listeners are set again on each bind so they capture the schedule now at this position,
		// not the one a recycled row showed before.
		holder.share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			    sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			    sharingIntent.setType("text/plain");
			    sharingIntent.putExtra(Intent.EXTRA_TEXT, "Estou ouvindo "+ schedule.getNomePrograma() + 
			    		" na " + context.getString(com.orm.R.string.app_name));
			    context.startActivity(Intent.createChooser(sharingIntent, "Compartilhe usando"));
			}
		});
		
		// Registering even an empty listener makes the text area clickable, so taps on it are
		// consumed by this view and do nothing.
		holder.textContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
			}
		});
		
		// Trash icon in favourites mode whatever the state, otherwise a filled or empty heart by
		// the schedule's flag.
		if(isFavorito)
			holder.fav.setBackgroundResource(R.drawable.icon_trash);
		else if(schedule.isFavoritado())
			holder.fav.setBackgroundResource(R.drawable.heart_checked);
		else
			holder.fav.setBackgroundResource(R.drawable.heart_unchecked);

		holder.fav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SmarterLog.i("favorite -> click listener");
				Button tg = (Button)view;
				Integer scheduleId = schedule.getId();
				// Without a logged-in user the click only opens NewLoginActivity and changes
				// nothing.
				if(! RCAppApplication.getInstance().getUserDetails().isLogged()){
					Intent in = new Intent(context, NewLoginActivity.class);
					context.startActivity(in);
				}else if(!schedule.isFavoritado()){
					// The heart is set to checked whatever Downloader returns, while the flag
					// stores its result, so after the refresh below the icon follows the returned
					// value.
					boolean fav = Downloader.novoFavoritar(RCAppApplication.getInstance().getUserDetails().getId_ouvinte(), scheduleId.toString(), true);
					tg.setBackgroundResource(R.drawable.heart_checked);
					schedule.setFavoritado(fav);
					SmarterLog.i("favoritado: id = "+scheduleId);
					// The same programme can appear in several rows; each one with a matching id
					// gets the new flag, compared as int values rather than Integer references.
					for (Schedule s : itens) {
						if(s.getId() == scheduleId.intValue())
							s.setFavoritado(fav);
					}
					notifyDataSetChanged();
				}
				else{
					Downloader.novoFavoritar(RCAppApplication.getInstance().getUserDetails().getId_ouvinte(), scheduleId.toString(), false);
					schedule.setFavoritado(false);
					tg.setBackgroundResource(R.drawable.heart_unchecked);
					SmarterLog.i("desfavoritado: id = "+scheduleId);
					for (Schedule s : itens) {
						if(s.getId() == scheduleId.intValue())
							s.setFavoritado(false);
					}
					// In favourites mode only the clicked entry is removed from the shared list;
					// other entries with the same id stay, marked as not favourited.
					if(isFavorito)
						itens.remove(schedule);
					notifyDataSetChanged();
				}				
			}
		});
		// 51 of 255 gives the odd background about 20% opacity, applied again on every bind.
		holder.oddColorView.getBackground().setAlpha(51);
		// Odd positions reveal the stripe at 30% view alpha.
		if(type == 1){
			holder.evenColorView.setVisibility(View.VISIBLE);
	        Tools.ViewHelper.setAlphaForView(holder.evenColorView, 0.3f);
		}
		return convertView;
	}
	/**
	 * Caches the row's child views; textContainer is kept as a plain View since only its click
	 * listener is used.
	 */
	private class ViewHolder {
		TextView nomePrograma, horaInicio, horaFinal;
		Button fav;
		ImageButton share;
		LinearLayout evenColorView;
		LinearLayout oddColorView;
		View textContainer;
    }
}
