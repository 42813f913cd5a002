/*
 * Builds today's programme list for the radio: it takes the schedule stored on the radio details,
 * keeps entries whose weekday and date match today, and marks each one as a favourite or not from
 * the listener's favourites downloaded from the server. A tab bar, shown only to logged-in users,
 * switches the one ListView between today's shows and the favourites list, and each click
 * downloads the favourites again. The day's list lives in a local that the click listeners
 * capture, so both tabs work on the same Schedule objects. onResume shows or hides that bar by
 * login state, and the small player footer is added below once.
 */
package br.com.cyroto.radio100fm;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.adapter.ScheduleAdapter;
import br.com.cyroto.rcappmundo.base.models.Radio;
import br.com.cyroto.rcappmundo.base.models.Schedule;
import br.com.cyroto.rcappmundo.base.util.SmarterLog;
import br.com.cyroto.rcappmundo.base.webservice.Downloader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ScheduleFragment extends Fragment {

    /**
     * Inflated view kept so onResume and the click listeners can still look up the tab bar and the
     * list after onCreateView has returned.
     */
    View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_schedule, container,
                false);

        final Context context = rootView.getContext();


        // Today's date is formatted day first as dd/MM/yyyy, and this string is compared with each
        // schedule's data field below, so a schedule date only matches if it uses this exact
        // pattern.
        final DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        final Date date = new Date();
        final TextView txtData = (TextView) rootView.findViewById(R.id.txtData);
        txtData.setText(dateFormat.format(date));
        final TextView txtDiaSemana = (TextView) rootView.findViewById(R.id.txtDiaSemana);


        if (context != null) {

            final Radio radio = RCAppApplication.getInstance().getRadioDetails();
            final ArrayList<Schedule> programacao = radio.getProgramacao();

            final ArrayList<Schedule> favorites;
            final ArrayList<Integer> favoritesIds = new ArrayList<Integer>();
            // Favourites need a listener id; without one nothing is downloaded, favorites stays
            // null and the tab bar is hidden. downloadFavoritos returns the list directly, so the
            // view waits for it, and a null result leaves favoritesIds empty.
            if (RCAppApplication.getInstance().getUserDetails().getId_ouvinte() != null) {
                favorites = Downloader.downloadFavoritos(context, RCAppApplication.getInstance().getUserDetails().getId_ouvinte());
                if (favorites != null) {
                    for (Schedule s : favorites)
                        favoritesIds.add(s.getId());
                }
            } else {
                favorites = null;
                rootView.findViewById(R.id.fake_tabbar).setVisibility(View.INVISIBLE);
            }

            final SimpleDateFormat dayWeek = new SimpleDateFormat("F");

            if (programacao != null) {
                final ArrayList<Schedule> programacaoDia = new ArrayList<Schedule>();


                // Each pass compares one schedule with today and, when favourites loaded,
                // refreshes its favourite flag; the flag is set on every schedule in programacao,
                // not only on today's.
                for (Schedule schedule : programacao) {

                    // Date.getDay counts from Sunday as 0 to Saturday as 6, so on a Tuesday
                    // weekDay is 2 and only schedules whose diaSemana is 2 can match.
                    int weekDay = date.getDay();
                    Date dataDeHoje = new Date();
                    String dtHj = dateFormat.format(dataDeHoje);
                    SmarterLog.i("Schedule weekday: " + weekDay);
                    SmarterLog.i("Data de hoje: " + dtHj);
                    SmarterLog.i("Data do web: " + schedule.getData());

                    String dtWeb = schedule.getData();
                    //Caso a propriedade data seja nula, usa a data de hoje
                    if (dtWeb == null)
                        dtWeb = dtHj;


                    // Both tests must pass: a schedule dated another day is dropped even on the
                    // right weekday, while one with no date matches whenever its weekday does.
                    if (weekDay == schedule.getDiaSemana() && dtHj.equals(dtWeb)) {
                        programacaoDia.add(schedule);
                    }


                    // When favorites is null, either because there is no listener id or because
                    // the download failed, the existing flags are left as they are.
                    if (favorites != null) {
                        if (favoritesIds.contains(schedule.getId())) {
                            schedule.setFavoritado(true);
                        } else
                            schedule.setFavoritado(false);
                    }

                }
                // With shows for today, favourites are downloaded a second time and the flags of
                // today's shows alone are recomputed from that list; a null download clears every
                // flag, since finalFavoritesIds then stays empty.
                if (programacaoDia.size() != 0) {

                    final ArrayList<Schedule> finalFavorites = Downloader.downloadFavoritos(context, RCAppApplication
                            .getInstance().getUserDetails().getId_ouvinte()); //update favorites list whenever user calls this fragment


                    final ArrayList<Integer> finalFavoritesIds = new ArrayList<Integer>();
                    if (finalFavorites != null) {
                        for (Schedule s : finalFavorites)
                            finalFavoritesIds.add(s.getId());

                    }

                    for (Schedule schedule : programacaoDia) {
                        if (finalFavoritesIds.contains(schedule.getId())) {
                            schedule.setFavoritado(true);
                        } else
                            schedule.setFavoritado(false);
                    }

                    final ScheduleAdapter adapter = new ScheduleAdapter(context, programacaoDia);

                    ListView listView = (ListView) rootView.findViewById(R.id.schedule_listview);
                    listView.setAdapter(adapter);


                } else
                    rootView.findViewById(R.id.emptyList).setVisibility(View.VISIBLE);

                // The tab bar buttons are wired for every user, since onResume shows the bar after
                // a later login. A logged-out user has the bar hidden.
                {
                    View tabbar = rootView.findViewById(R.id.fake_tabbar);

                    Button buttonProgramacao = (Button) tabbar.findViewById(R.id.btn_programacao);
                    buttonProgramacao.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            v.setPressed(true);
                            // Repeats the creation steps: fresh favourites, recomputed flags and a
                            // new adapter over today's shows; an empty day shows emptyList
                            // instead.
                            if (programacaoDia.size() != 0) {
                                SmarterLog.i("Programação do Dia Size: " + programacaoDia.size());

                                final ArrayList<Schedule> finalFavorites = Downloader.downloadFavoritos(context, RCAppApplication
                                        .getInstance().getUserDetails().getId_ouvinte()); //update favorites list whenever user calls this fragment


                                final ArrayList<Integer> finalFavoritesIds = new ArrayList<Integer>();
                                if (finalFavorites != null) {
                                    for (Schedule s : finalFavorites)
                                        finalFavoritesIds.add(s.getId());

                                }

                                for (Schedule schedule : programacaoDia) {
                                    if (finalFavoritesIds.contains(schedule.getId())) {
                                        schedule.setFavoritado(true);
                                    } else
                                        schedule.setFavoritado(false);
                                }

                                final ScheduleAdapter adapter = new ScheduleAdapter(context, programacaoDia);

                                ListView listView = (ListView) rootView.findViewById(R.id.schedule_listview);
                                listView.setAdapter(adapter);
                            } else
                                rootView.findViewById(R.id.emptyList).setVisibility(View.VISIBLE);
                        }
                    });

                    Button buttonFavoritos = (Button) tabbar.findViewById(R.id.btn_favoritos);
                    buttonFavoritos.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            v.setPressed(true);

                            final ArrayList<Schedule> finalFavorites = Downloader.downloadFavoritos(context, RCAppApplication
                                    .getInstance().getUserDetails().getId_ouvinte()); //update favorites list whenever user calls this fragment
                            // A failed download leaves the list as it is.
                            if (finalFavorites == null)
                                return;
                            SmarterLog.i("Favoritos Size: " + finalFavorites.size());

                            // Shows the downloaded favourites in place of today's list, each
                            // flagged as favourite before the adapter is built with its third
                            // argument set to true.
                            for (Schedule favorito : finalFavorites)
                                favorito.setFavoritado(true);


                            final ScheduleAdapter adapter = new ScheduleAdapter(context, finalFavorites, true);
                            ListView listView = (ListView) rootView.findViewById(R.id.schedule_listview);
                            listView.setAdapter(adapter);

                        }
                    });
                }
                // Tests isLogged rather than the listener id used above, so the bar can end up
                // hidden by either check.
                if (!RCAppApplication.getInstance().getUserDetails().isLogged())
                    rootView.findViewById(R.id.fake_tabbar).setVisibility(View.INVISIBLE);

                // Sets a new adapter over the same list, so the rows reflect the flags as they
                // stand after the second favourites pass.
                if (programacaoDia.size() != 0) {
					SmarterLog.i("Programação do Dia Size: " + programacaoDia.size());
                    final ScheduleAdapter adapter = new ScheduleAdapter(context, programacaoDia);

                    ListView listView = (ListView) rootView.findViewById(R.id.schedule_listview);
                    listView.setAdapter(adapter);
                } else
                    rootView.findViewById(R.id.emptyList).setVisibility(View.VISIBLE);
            } else
                rootView.findViewById(R.id.emptyList).setVisibility(View.VISIBLE);


        }


        // On recreation the fragment manager restores the earlier SmallPlayerFragment tagged
        // small_player, so the player is added only on a first creation; adding it every time
        // would stack a second one in small_player_container.
        if (savedInstanceState == null)
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.small_player_container,
                            new SmallPlayerFragment(), "small_player"
                    )
                    .commit();


        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }


    @Override
    public void onResume() {
        super.onResume();

        // rootView is null until onCreateView has run; once it exists, the bar follows the current
        // login state, so a user who logs in elsewhere and comes back sees it.
        if (rootView != null)
            if (RCAppApplication.getInstance().getUserDetails().isLogged())
                rootView.findViewById(R.id.fake_tabbar).setVisibility(View.VISIBLE);
            else
                rootView.findViewById(R.id.fake_tabbar).setVisibility(View.INVISIBLE);

    }

    @Override
    public void onPause() {
        super.onPause();

    }


}
