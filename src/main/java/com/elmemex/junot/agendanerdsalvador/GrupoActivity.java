/*
 * Shows one group chosen by the page id in the GRUPO extra. It fills the group's title and
 * description, then lists that page's upcoming events. The group comes from
 * EventoController.getGrupo. The events are loaded into the shared event list, which is cleared
 * first, through one asynchronous Graph request, and the list view is rebuilt when the request
 * completes. Tapping an event opens DetalheEventoActivity with that event's id.
 */
package com.elmemex.junot.agendanerdsalvador;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import org.json.JSONArray;
import org.json.JSONObject;

public class GrupoActivity extends AppCompatActivity {

    private Grupo grupo;
    ArrayAdapter<Evento> adapter;
    ListView leventos;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grupo);
        MobileAds.initialize(this.getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        mAdView = findViewById(R.id.adView2);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);

        Intent intent = getIntent();
        String pageid = intent.getStringExtra("GRUPO");

        // An unknown page id gives the placeholder group, whose page id "." makes the request path
        // "./events".
        grupo =  EventoController.getInstance().getGrupo(pageid, "pageid");
        TextView nometv = findViewById(R.id.titulogrupo);
        nometv.setText(grupo.nome);

        TextView abouttv = findViewById(R.id.descricaoGrupo);
        abouttv.setText(grupo.description);

        // Passes the group name as categoria, so every fetched event is tagged with it.
        getEvents(grupo.pageid, grupo.nome);

    }
    public void getEvents(final String pageid, final String categoria) {
        // Cleared when the request is sent, so the list stays empty until the response arrives.
        EventoController.getInstance().eventoscorrente.clear();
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

                                // getString throws if a key other than description or place is
                                // absent, which stops the rest of this page's entries.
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
                                    // Only one page is fetched here, so there is no duplicate
                                    // check; events dated before today are still dropped.
                                    if (!ev.jaPassou())
                                        EventoController.getInstance().eventoscorrente.add(ev);

                                }

                                // Creates the adapter only after a successful response. Until then
                                // the list view has none.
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
        leventos = findViewById(R.id.listeventos);
        adapter = new ArrayAdapter<Evento>(this,
                android.R.layout.simple_list_item_1,
                EventoController.getInstance().eventoscorrente);
        leventos.setAdapter(adapter);

        leventos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position,
                                    long id) {
                // Read from the list view by the tapped position. Because the adapter is backed by
                // the shared list, the position indexes that list.
                Evento selItem = (Evento) leventos.getItemAtPosition(position);
                System.out.println(selItem);

                Intent intent = new Intent(GrupoActivity.this, DetalheEventoActivity.class);
                // The detail screen finds the event again by this id in the shared list.
                intent.putExtra("EVTID", selItem.id);

                startActivity(intent);
            }
        });
    }

}
