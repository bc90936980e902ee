package com.elmemex.junot.agendanerdsalvador;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, as Android would: the launcher activity named by the
 * manifest, until its groups are listed, and prints them. Run by the README's start command, not
 * by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Iniciar {
    @Test
    public void iniciar() throws Exception {
        Context contexto = RuntimeEnvironment.getApplication();
        Intent intent = contexto.getPackageManager().getLaunchIntentForPackage(contexto.getPackageName());
        Activity tela = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        ListView lista = tela.findViewById(R.id.listGrupos);
        for (int i = 0; i < 500 && lista.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; lista.getAdapter() != null && i < lista.getAdapter().getCount(); i++) {
            System.out.println("Grupo: " + lista.getAdapter().getItem(i));
        }
    }
}
