/*
 * Single shared holder for the app's state. grupos holds the known pages, filled by
 * PrepareMapTask, and eventoscorrente holds the events of the screen now in use, which each list
 * screen clears and refills.
 */
package com.elmemex.junot.agendanerdsalvador;

import java.util.ArrayList;

public class EventoController {

    public ArrayList<Grupo> grupos;
    public ArrayList<Evento> eventoscorrente;
    public static EventoController instance = null;

    // Singleton pattern
    public static EventoController getInstance() {
        if (instance == null) {
            instance = new EventoController();
        }
        return instance;
    }

    private EventoController() {

        grupos = new ArrayList<Grupo>();
        eventoscorrente = new ArrayList<Evento>();
    }

    /**
     * Searches the groups in order and returns the first one whose field matches. tipo chooses the
     * field: "pageid" or "nome"; any other value never matches. If nothing matches, it returns a
     * placeholder group instead of null, so callers can still read its fields.
     */
    public Grupo getGrupo(String parametro, String tipo) {
        for (int i = 0; i < grupos.size(); i++) {
            if (tipo.equals("pageid") && grupos.get(i).pageid.equals(parametro)) {
                return grupos.get(i);
            } else if (tipo.equals("nome") && grupos.get(i).nome.equals(parametro)) {
                return grupos.get(i);
            }
        }
        return new Grupo("ERRO 404", ".", "");
    }

}
