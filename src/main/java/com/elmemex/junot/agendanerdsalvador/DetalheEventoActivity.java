/*
 * Shows one event, chosen by the EVTID extra, which it finds by scanning the shared event list of
 * EventoController. It lets the user add the event's date to the calendar, open the event page in
 * a browser, and switch a favorite flag. The flag is stored in the "FAV1" preferences under the
 * event id, as 0 (not a favorite) or 1 (favorite). If no listed event has that id, evento stays
 * null, so the calendar and browser actions do nothing.
 */
package com.elmemex.junot.agendanerdsalvador;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Calendar;

public class DetalheEventoActivity extends AppCompatActivity {

    public String evtid = null;
    public Evento evento = null;
    /**
     * Indexed by stateFav. Index 0 is the label shown while the event is not a favorite, and index
     * 1 is shown while it is.
     */
    public String[] estadosFav = {"Adicionar aos favoritos", "Remover dos favoritos"};
    /**
     * Always 0 or 1 and kept in step with the stored flag. It stays 0 when the event is not found.
     */
    int stateFav = 0;

    private AdView mAdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalhe_evento);

        MobileAds.initialize(this.getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        mAdView = findViewById(R.id.adView3);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);

        TextView nome = findViewById(R.id.nameEvt);
        TextView descricao = findViewById(R.id.descriptionEvt);
        descricao.setMovementMethod(new ScrollingMovementMethod());
        Intent intent = getIntent();
        evtid = intent.getStringExtra("EVTID");
        EventoController ec = EventoController.getInstance();
        System.out.println("Size: "+ec.eventoscorrente.size());
        System.out.println("Id: "+evtid);

        ArrayList<Evento> all = EventoController.getInstance().eventoscorrente;
        for (int i = 0; i < all.size(); i++) {
            // Uses the equals(String) overload, which compares the event's id with the given text.
            if (all.get(i).equals(evtid)) {
                System.out.println(i);
                evento = all.get(i);
                nome.setText(evento.name);
                String txt = "Data: " + evento.getStartTimeFormated() + "\n";
                descricao.setText(txt + evento.description);
                // Restore state for buttonFav!
                SharedPreferences sharedPreferences = getSharedPreferences("FAV1", MODE_PRIVATE);
                // A missing key reads as 0, so an event that was never marked counts as not a
                // favorite.
                stateFav = sharedPreferences.getInt(evtid,0);
                break;
            }
        }
        Button botaoFav = findViewById(R.id.buttonFav);
        botaoFav.setText(estadosFav[stateFav]);


    }
    public void lembrete(View v) {
        if (evento == null) return;
        Calendar cal = Calendar.getInstance();
        // getStartTimeMilis gives local midnight of the start date. If the date does not parse, it
        // gives the current time instead.
        cal.setTimeInMillis(evento.getStartTimeMilis());
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.getTimeInMillis())
                .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true)
                .putExtra(CalendarContract.Events.TITLE, evento.name)
                .putExtra(CalendarContract.Events.DESCRIPTION, "Lembrete: Agenda Nerd Salvador")
                .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Reminders.AVAILABILITY_BUSY);
        startActivity(intent);
    }


    public void abrirFace(View v) {
        if (evento == null) return;
        // The page address is built from the event id alone.
        Uri uri  = Uri.parse("http://facebook.com/events/"+evento.id);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    public void addFavorito(View v) {
        // Now just change state
        SharedPreferences sharedPreferences = getSharedPreferences("FAV1", MODE_PRIVATE);
        // The value is read from preferences, not taken from the field, so the toggle starts from
        // what is actually stored.
        stateFav = sharedPreferences.getInt(evtid,0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        stateFav = sharedPreferences.getInt(evtid,0);
        stateFav++;
        // Worked example: a stored 1 becomes 2, and 2 % 2 gives 0, so the label switches back to
        // the add text.
        stateFav = stateFav % 2; // toggle between 0 and 1
        editor.putInt(evtid,stateFav);
        // commit writes before it returns, so FavoritosActivity sees the new value when its
        // onResume runs on return.
        editor.commit();
        Button botaoFav = findViewById(R.id.buttonFav);
        botaoFav.setText(estadosFav[stateFav]);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
