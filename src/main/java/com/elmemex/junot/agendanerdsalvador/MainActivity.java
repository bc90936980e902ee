/*
 * Starts PrepareMapTask when the screen is created, and only when that task ends fills the group
 * list from EventoController's shared grupos. Tapping a group opens GrupoActivity with that
 * group's pageid. The two handlers that take a View open the all-events and favorites screens.
 */
package com.elmemex.junot.agendanerdsalvador;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Start screen: loads the groups with PrepareMapTask and lists them by name, with the way to the
 * all-events and favorites screens.
 */
public class MainActivity extends AppCompatActivity {

    ListView lgrupos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The list is built in onPostExecute, after the task has run, so it reads the groups the
        // task left in the controller. The result is only printed, so a failed load still sets an
        // adapter over whatever grupos holds, which the tests see as an empty list.
        new PrepareMapTask() {
            @Override
            protected void onPostExecute(final Boolean result) {
                System.out.println("Grupos carregados: " + result);
                listarGrupos();
            }
        }.execute();
    }

    public void listarGrupos() {
        lgrupos = findViewById(R.id.listGrupos);
        // Each row shows the Grupo's toString, which the tests read back as the group name.
        lgrupos.setAdapter(new ArrayAdapter<Grupo>(this,
                android.R.layout.simple_list_item_1,
                EventoController.getInstance().grupos));

        lgrupos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position,
                                    long id) {
                Grupo grupo = (Grupo) adapter.getItemAtPosition(position);
                Intent intent = new Intent(MainActivity.this, GrupoActivity.class);
                // GrupoActivity gets only the pageid string, under the key GRUPO, and not the
                // Grupo object.
                intent.putExtra("GRUPO", grupo.pageid);
                startActivity(intent);
            }
        });
    }

    public void abrirTodos(View v) {
        startActivity(new Intent(this, AllEventsActivity.class));
    }

    public void abrirFavoritos(View v) {
        startActivity(new Intent(this, FavoritosActivity.class));
    }
}
