/*
 * Lists the upcoming events of every known group on one screen, with an ad banner above them. It
 * empties the shared event list in the EventoController singleton, then sends one asynchronous
 * Graph request per group in its grupos list. Each response adds events that are not dated before
 * today and not already listed, then rebuilds the list view from that shared list. Tapping an
 * event opens DetalheEventoActivity with only the event id. The groups must already be loaded, for
 * example by PrepareMapTask; with no groups, no request is sent and the list never gets an
 * adapter.
 */
package com.elmemex.junot.agendanerdsalvador;

import android.content.Intent;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class AllEventsActivity extends AppCompatActivity {
    /**
     * Both the list view and its adapter are looked up or created again on each updateListView
     * call.
     */
    ListView leventos;
    ArrayAdapter<Evento> adapter;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_events);
        MobileAds.initialize(this.getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        mAdView = findViewById(R.id.adView5);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);

        EventoController controller = EventoController.getInstance();
        // Other screens fill this same list, so it is cleared first. Otherwise their events would
        // stay mixed in with these.
        controller.eventoscorrente.clear();
        for (int i = 0; i < controller.grupos.size(); i++) {
            Grupo grupo = controller.grupos.get(i);
            // Sends the requests one after another without waiting, so all groups are fetched at
            // the same time.
            getEvents(grupo.pageid, grupo.nome);

        }

    }

    /**
     * Requests upcoming events of one page and tags each with categoria, the group's name. The
     * callback runs when the request completes, so responses from several groups can arrive in any
     * order.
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

                                // getString throws if a key such as name or start_time is
                                // absent. That stops the rest of this page's entries, but events
                                // already added stay listed. A missing description or place
                                // reads as "".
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
                                    // contains goes through Evento.equals(Object), which compares
                                    // ids, so an event returned by two pages is listed once.
                                    // jaPassou drops events whose date is before today.
                                    if (!ev.jaPassou() && !EventoController.getInstance().eventoscorrente.contains(ev)) {
                                        EventoController.getInstance().eventoscorrente.add(ev);
                                    }

                                }

                                // Runs once per completed page, so the list grows as responses
                                // arrive. A page that throws while parsing skips this step until
                                // another page succeeds.
                                updateListView();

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
    public void updateListView() {
        leventos = findViewById(R.id.allevents);


        // The adapter is backed by the shared controller list, not a filtered copy. Its rows show
        // Evento.toString, which is the event name.
        adapter = new ArrayAdapter<Evento>(this,
                android.R.layout.simple_list_item_1,
                EventoController.getInstance().eventoscorrente);
        leventos.setAdapter(adapter);

        leventos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position,
                                    long id) {
                Evento selItem = (Evento) leventos.getItemAtPosition(position);
                System.out.println(selItem);

                Intent intent = new Intent(AllEventsActivity.this, DetalheEventoActivity.class);
                // Only the id is sent. The detail screen finds the event again in the shared list,
                // so the event must still be there when that screen starts.
                intent.putExtra("EVTID", selItem.id);

                startActivity(intent);
            }
    });
    }


}
