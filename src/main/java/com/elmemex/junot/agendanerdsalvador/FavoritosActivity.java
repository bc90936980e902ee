/*
 * Shows the user's favorite events, sorted by name. It fetches every group's upcoming events into
 * the shared list, the same way the all-events screen does. updateList then builds a separate list
 * holding only the events whose flag in "FAV1" preferences is 1, and puts that list in the view.
 * updateList runs after each request is sent, after each response arrives, and in onResume, so
 * favorites changed on the detail screen show up on return. A favorite appears only while its
 * event is among the upcoming, not-yet-past events that were fetched.
 */
package com.elmemex.junot.agendanerdsalvador;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoritosActivity extends AppCompatActivity {

    private AdView mAdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favoritos);


        MobileAds.initialize(this.getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        mAdView = findViewById(R.id.adView6);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);

        EventoController controller = EventoController.getInstance();
        // Cleared so that events left by another screen are not shown as favorites.
        controller.eventoscorrente.clear();
        for (int i = 0; i < controller.grupos.size(); i++) {
            Grupo grupo = controller.grupos.get(i);
            getEvents(grupo.pageid, grupo.nome);
            // Update list each step!!
            updateList();

        }
    }

    /**
     * Same request as the other screens, with categoria the group's name.
     */
    public void getEvents(final String pageid, final String categoria) {
        Bundle params = new Bundle();
        params.putString("time_filter", "upcoming");
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                pageid+"/events",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                    /* handle the result */
                        if (response != null) {
                            System.out.println(response.toString());
                            try {

                                JSONArray jsoneventos = response.getJSONObject().getJSONArray("data");
                                for (int i = 0; i < jsoneventos.length(); i++) {
                                    JSONObject object = jsoneventos.getJSONObject(i);
                                    String name = object.getString("name");
                                    String id = object.getString("id");

                                    String description = object.optString("description");
                                    String start_time = object.getString("start_time");
                                    String place = object.optString("place");
                                    Evento ev = new Evento(id, name, description, start_time, pageid, place);
                                    ev.categoria = categoria;
                                    System.out.println(ev.toString());
                                    // Ids are compared through Evento.equals, so an event returned
                                    // by two pages is added once.
                                    if (!ev.jaPassou() && !EventoController.getInstance().eventoscorrente.contains(ev)) {
                                        EventoController.getInstance().eventoscorrente.add(ev);
                                    }

                                }
                                // Filters the list again now that this page's events have been
                                // added.
                                updateList();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            System.out.println("ESSA MERDA \u00c9 NULL");
                        }
                    }
                }
        ).executeAsync();

    }

    private void updateList() {
        // A new list on every call. Sorting through the adapter reorders only this copy and leaves
        // the shared list's order unchanged.
        ArrayList<Evento> justfav = new ArrayList<Evento>();
        ArrayList<Evento> all = EventoController.getInstance().eventoscorrente;
        for (int i = 0; i < all.size(); i++) {
            Evento x = all.get(i);
            SharedPreferences sharedPreferences = getSharedPreferences("FAV1", MODE_PRIVATE);
            // Events with no stored flag read as 0 and are left out. Only the value 1 counts as a
            // favorite.
            int stateFav = sharedPreferences.getInt(x.id, 0);
            if (stateFav == 1)
                justfav.add(x);
        }
        ArrayAdapter<Evento> adapter = new ArrayAdapter<Evento>(this,
                android.R.layout.simple_list_item_1,
                justfav);


        final ListView leventos = findViewById(R.id.listFav);
        leventos.setAdapter(adapter);

        leventos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position,
                                    long id) {
                // Taken from the filtered, sorted adapter, so the position matches the row that
                // was tapped.
                Evento selItem = (Evento) adapter.getItemAtPosition(position);
                System.out.println(selItem);

                Intent intent = new Intent(FavoritosActivity.this, DetalheEventoActivity.class);
                intent.putExtra("EVTID", selItem.id);
                startActivity(intent);
            }
        });
        // Sorted after the adapter is set. The sort reorders justfav, the list the adapter is
        // showing.
        sortEvents(adapter);

    }
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs just after onCreate on first start. The later calls pick up flags
        // changed on the detail screen.
        updateList();
    }


    public void sortEvents(ArrayAdapter<Evento> adapter) {
        /* Sorting alphabetically */
        Comparator<Evento> ALPHABETICAL_ORDER1 = new Comparator<Evento>() {
            public int compare(Evento object1, Evento object2) {
                // Compares names while ignoring case. A plain compareTo would put "Batalha" before
                // "amigo", because 'B' (66) comes before 'a' (97). This comparison puts "amigo"
                // first.
                return String.CASE_INSENSITIVE_ORDER.compare(object1.toString(), object2.toString());
            }
        };
        adapter.sort(ALPHABETICAL_ORDER1);

    }

}
