/*
 * Holds one group's name, page id and description. toString returns the name, which list adapters
 * display.
 */
package com.elmemex.junot.agendanerdsalvador;

public class Grupo {
    public String nome;
    public String pageid;
    public String description;

    public Grupo(String nome, String pageid, String description) {
        this.nome = nome;
        this.pageid = pageid;
        this.description = description;
    }

    @Override
    public String toString() {
        return nome;
    }

}
