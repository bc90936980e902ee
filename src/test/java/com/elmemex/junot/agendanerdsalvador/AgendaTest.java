/*
 * Runs the app's screens under Robolectric against an HttpServer on a free loopback port. The
 * server answers each request path with a canned JSON body and logs every path it was asked for.
 * Before each test the singleton controller is cleared, and the properties paginas.url and
 * graph.url are pointed at that server. Each test then walks from screen to screen by taking the
 * intent the last activity started and building the next activity from it. Because answers arrive
 * on other threads, the helpers poll while idling the main looper until lists fill or a request
 * has been served. Favorites persist between steps in the FAV1 preferences.
 */
package com.elmemex.junot.agendanerdsalvador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.CalendarContract;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/** Each job from the launcher, against pages and Graph answers served by the test on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class AgendaTest {
    /**
     * Created and started in iniciarServidor and stopped after each test, so every test gets a new
     * port.
     */
    private HttpServer servidor;
    /**
     * Answer bodies by request path. The server thread reads this map while a test may still
     * change it before opening its first screen.
     */
    private final Map<String, String> respostas = new ConcurrentHashMap<>();
    /**
     * Every path served, in order. The server thread adds to it and the test thread reads it, so
     * both sides lock on the list.
     */
    private final List<String> pedidos = new ArrayList<>();

    /**
     * Builds one Graph event; for example, evento("1", "alfa", "2031-03-14") gives description
     * "Sobre alfa", start_time "2031-03-14T19:00:00-0300" and place "Centro".
     */
    private static String evento(String id, String nome, String data) {
        return "{\"id\": \"" + id + "\", \"name\": \"" + nome + "\", \"description\": \"Sobre " + nome
                + "\", \"start_time\": \"" + data + "T19:00:00-0300\", \"place\": \"Centro\"}";
    }

    @Before
    public void iniciarServidor() throws Exception {
        // Groups added by an earlier test would otherwise still be in the controller's grupos
        // list.
        EventoController.instance = null;
        // Each row is name, pageid and description, so Quadrinhos maps to 101 and Jogos to 202, in
        // that order.
        respostas.put("/pageids.json", "{\"data\": [[\"Quadrinhos\", \"101\", \"Leitores de quadrinhos\"],"
                + " [\"Jogos\", \"202\", \"Partidas abertas\"]]}");
        // Events today, and events lacking a place or description, are listed like the others.
        String hoje = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // passado (2019) is the only past event, and the group screen must drop it. Event 9,
        // comum, is also listed under 202, so the all-events list has to show it once.
        respostas.put("/101/events", "{\"data\": [" + evento("1", "alfa", "2031-03-14") + ", " + evento("4", "hoje", hoje)
                + ", " + evento("2", "passado", "2019-05-02").replace(", \"place\": \"Centro\"", "") + ", "
                + evento("9", "comum", "2032-07-20") + "]}");
        // Beta is the only event of 202 besides the shared comum, and its description is removed.
        respostas.put("/202/events", "{\"data\": [" + evento("3", "Beta", "2031-09-05").replace("\"description\": \"Sobre Beta\", ", "") + ", "
                + evento("9", "comum", "2032-07-20") + "]}");
        // Port 0 lets the system pick a free port; a backlog of 0 takes the system default.
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/", troca -> {
            String caminho = troca.getRequestURI().getPath();
            synchronized (pedidos) {
                pedidos.add(caminho);
            }
            // An unknown path gets a Graph-style error body with status 400. HttpURLConnection
            // then throws from getInputStream, so the GraphRequest stub returns no JSON.
            String corpo = respostas.getOrDefault(caminho, "{\"error\": {\"message\": \"Unsupported get request\"}}");
            byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
            // The length must be sent before the body is written; close ends the exchange.
            troca.sendResponseHeaders(respostas.containsKey(caminho) ? 200 : 400, bytes.length);
            troca.getResponseBody().write(bytes);
            troca.close();
        });
        servidor.start();
        String base = "http://127.0.0.1:" + servidor.getAddress().getPort();
        System.setProperty("paginas.url", base + "/pageids.json");
        // The trailing slash matters: the GraphRequest stub appends its graph path straight to
        // this value, so a path such as 101/events reaches the server as /101/events.
        System.setProperty("graph.url", base + "/");
    }

    @After
    public void pararServidor() {
        servidor.stop(0);
    }

    /**
     * Tries at most 500 times at 10 ms, about 5 seconds. Each round idles the main looper so that
     * posted callbacks, such as GraphRequest's results, can run. On timeout it returns quietly,
     * and the assertion that follows fails instead.
     */
    private static void esperar(BooleanSupplier condicao) throws InterruptedException {
        for (int i = 0; i < 500 && !condicao.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the server has answered the path and the answer has reached the main thread. */
    private void esperarPedido(String caminho) throws InterruptedException {
        esperar(() -> {
            synchronized (pedidos) {
                return pedidos.contains(caminho);
            }
        });
        // The path is logged before the body is written and parsed, so there is nothing to poll
        // after it. A fixed 30 rounds (about 300 ms) lets an answer that changes nothing, like the
        // one that leaves no adapter, reach the main thread.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Waits for an adapter holding at least minimo rows, for example 2 for the two groups.
     */
    private static ListView lista(Activity tela, int id, int minimo) throws InterruptedException {
        ListView lista = tela.findViewById(id);
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() >= minimo);
        return lista;
    }

    private static List<String> itens(ListView lista) {
        List<String> nomes = new ArrayList<>();
        ListAdapter adapter = lista.getAdapter();
        // A missing adapter gives an empty list rather than an error.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            nomes.add(adapter.getItem(i).toString());
        }
        return nomes;
    }

    private static void tocar(ListView lista, String nome) {
        // Finds the row by its shown text and clicks it with no view; the listeners here read the
        // item through the adapter by position.
        int posicao = itens(lista).indexOf(nome);
        lista.performItemClick(null, posicao, lista.getItemIdAtPosition(posicao));
    }

    /** The activity that tela started, built from the intent it sent. */
    private static <T extends Activity> T abrir(Activity tela, Class<T> classe) {
        return controle(tela, classe).get();
    }

    private static <T extends Activity> ActivityController<T> controle(Activity tela, Class<T> classe) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call sees the
        // next started activity. Building from that same intent keeps its extras, and setup runs
        // the activity up to resumed.
        Intent intent = shadowOf(tela).getNextStartedActivity();
        assertEquals(classe.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(classe, intent).setup();
    }

    private static Intent enviado(Activity tela) {
        // Gives null when nothing more was started, which is what the last test checks.
        return shadowOf(tela).getNextStartedActivity();
    }

    private MainActivity inicio() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Reaches an event's detail the way a user would: from Quadrinhos, through its event list, to
     * the named event.
     */
    private DetalheEventoActivity detalhe(String nome) throws InterruptedException {
        MainActivity inicio = inicio();
        tocar(lista(inicio, R.id.listGrupos, 2), "Quadrinhos");
        GrupoActivity grupo = abrir(inicio, GrupoActivity.class);
        tocar(lista(grupo, R.id.listeventos, 1), nome);
        return abrir(grupo, DetalheEventoActivity.class);
    }

    private static SharedPreferences favoritos() {
        // Mode 0 is MODE_PRIVATE. Favorites are stored as int 1 under the event id.
        return RuntimeEnvironment.getApplication().getSharedPreferences("FAV1", 0);
    }

    @Test
    public void inicioListaOsGruposDoArquivoDePaginas() throws Exception {
        ListView grupos = lista(inicio(), R.id.listGrupos, 2);
        assertEquals(List.of("Quadrinhos", "Jogos"), itens(grupos));
        // Group order follows the rows of the page file.
        assertEquals("202", EventoController.getInstance().grupos.get(1).pageid);
    }

    @Test
    public void grupoMostraSeusEventosFuturos() throws Exception {
        MainActivity inicio = inicio();
        tocar(lista(inicio, R.id.listGrupos, 2), "Quadrinhos");
        GrupoActivity grupo = abrir(inicio, GrupoActivity.class);
        assertEquals("Quadrinhos", ((TextView) grupo.findViewById(R.id.titulogrupo)).getText().toString());
        assertEquals("Leitores de quadrinhos", ((TextView) grupo.findViewById(R.id.descricaoGrupo)).getText().toString());
        ListView eventos = lista(grupo, R.id.listeventos, 1);
        // passado is dropped, and the other three stay in the order of the answer.
        assertEquals(List.of("alfa", "hoje", "comum"), itens(eventos));
        tocar(eventos, "comum");
        // The detail screen gets the event id as a string under EVTID.
        assertEquals("9", enviado(grupo).getStringExtra("EVTID"));
    }

    @Test
    public void todosOsEventosSemPassadosNemRepetidos() throws Exception {
        MainActivity inicio = inicio();
        lista(inicio, R.id.listGrupos, 2);
        inicio.findViewById(R.id.buttonTodos).performClick();
        AllEventsActivity todos = abrir(inicio, AllEventsActivity.class);
        // Four rows are alfa, hoje and comum from 101 plus Beta from 202.
        ListView eventos = lista(todos, R.id.allevents, 4);
        // The 202 answer may still be in flight after four rows appear; waiting for it lets the
        // size check catch a second comum added late.
        esperarPedido("/202/events");
        List<String> nomes = itens(eventos);
        assertEquals(4, nomes.size());
        assertTrue(nomes.containsAll(List.of("alfa", "hoje", "comum", "Beta")));
        tocar(eventos, "Beta");
        assertEquals("3", enviado(todos).getStringExtra("EVTID"));
    }

    @Test
    public void detalheMostraNomeDataDescricaoEEstadoFavorito() throws Exception {
        // Written before the screen opens, so the button text has to come from the stored state.
        favoritos().edit().putInt("1", 1).commit();
        DetalheEventoActivity detalhe = detalhe("alfa");
        assertEquals("alfa", ((TextView) detalhe.findViewById(R.id.nameEvt)).getText().toString());
        // The date from start_time is shown as yyyy/MM/dd, followed by a line break and the
        // description.
        assertEquals("Data: 2031/03/14\nSobre alfa",
                ((TextView) detalhe.findViewById(R.id.descriptionEvt)).getText().toString());
        assertEquals("Remover dos favoritos", ((Button) detalhe.findViewById(R.id.buttonFav)).getText().toString());
    }

    @Test
    public void botaoFavoritoAlternaOEstadoGuardado() throws Exception {
        DetalheEventoActivity detalhe = detalhe("alfa");
        Button botao = detalhe.findViewById(R.id.buttonFav);
        botao.performClick();
        assertEquals(1, favoritos().getInt("1", 0));
        assertEquals("Remover dos favoritos", botao.getText().toString());
        botao.performClick();
        // getInt defaults to 0, so this passes whether the toggle writes 0 or removes the key.
        assertEquals(0, favoritos().getInt("1", 0));
        assertEquals("Adicionar aos favoritos", botao.getText().toString());
    }

    @Test
    public void lembreteCriaEventoDeDiaInteiroNoCalendario() throws Exception {
        DetalheEventoActivity detalhe = detalhe("alfa");
        detalhe.findViewById(R.id.buttonLembrete).performClick();
        Intent intent = enviado(detalhe);
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, intent.getData());
        assertTrue(intent.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false));
        // The begin time is local midnight of the event date, as SimpleDateFormat parses it in the
        // default time zone, not 19:00.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2031-03-14").getTime(),
                intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals("alfa", intent.getStringExtra(CalendarContract.Events.TITLE));
    }

    @Test
    public void favoritosOrdenadosERefeitosNaVolta() throws Exception {
        // Favorites 1 and 9 come from group 101 and 3 from group 202, so both groups must be read.
        favoritos().edit().putInt("1", 1).putInt("3", 1).putInt("9", 1).commit();
        MainActivity inicio = inicio();
        lista(inicio, R.id.listGrupos, 2);
        inicio.findViewById(R.id.buttonFavoritos).performClick();
        // The controller is kept so the test can pause and resume this screen itself.
        ActivityController<FavoritosActivity> favoritos = controle(inicio, FavoritosActivity.class);
        ListView lista = lista(favoritos.get(), R.id.listFav, 3);
        assertEquals(List.of("alfa", "Beta", "comum"), itens(lista));
        tocar(lista, "alfa");
        favoritos.pause();
        // Unmarks alfa from its detail screen while the favorites screen is paused.
        abrir(favoritos.get(), DetalheEventoActivity.class).findViewById(R.id.buttonFav).performClick();
        favoritos.resume();
        // Reads the same ListView again, so the list has to be rebuilt on resume for alfa to
        // disappear.
        assertEquals(List.of("Beta", "comum"), itens(lista));
    }

    @Test
    public void paginaDoEventoAbreOEnderecoDoId() throws Exception {
        DetalheEventoActivity detalhe = detalhe("comum");
        detalhe.findViewById(R.id.buttonPagina).performClick();
        Intent intent = enviado(detalhe);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The page address is this fixed prefix followed by the event id, here 9.
        assertEquals("http://facebook.com/events/9", intent.getDataString());
    }

    @Test
    public void buscaNoNomeOuNoLocal() {
        Evento evento = new Evento("1", "Feira de Quadrinhos", "", "2031-03-14", "101", "Centro de Convenções");
        // contem finds text in the name ("Quadrinhos") and in the last constructor argument
        // ("Convenções").
        assertTrue(evento.contem("Quadrinhos"));
        assertTrue(evento.contem("Convenções"));
        assertFalse(evento.contem("Cinema"));
    }

    @Test
    public void grupoPorIdOuPorNome() {
        EventoController controller = EventoController.getInstance();
        // The second argument of getGrupo names the field to match: pageid or nome.
        controller.grupos.add(new Grupo("Quadrinhos", "101", ""));
        controller.grupos.add(new Grupo("Jogos", "202", ""));
        assertEquals("Jogos", controller.getGrupo("202", "pageid").nome);
        assertEquals("101", controller.getGrupo("Quadrinhos", "nome").pageid);
    }

    @Test
    public void arquivoDePaginasForaDoArNaoListaNada() throws Exception {
        // With no page file the server answers 400, yet the adapter is still set, with no rows.
        respostas.remove("/pageids.json");
        ListView grupos = inicio().findViewById(R.id.listGrupos);
        esperar(() -> grupos.getAdapter() != null);
        assertEquals(0, grupos.getAdapter().getCount());
    }

    @Test
    public void grupoDesconhecidoMostraErro404() throws Exception {
        // No groups are loaded, since no start screen ran and the controller was cleared, so
        // pageid 999 matches nothing.
        GrupoActivity grupo = Robolectric.buildActivity(GrupoActivity.class,
                new Intent().putExtra("GRUPO", "999")).setup().get();
        assertEquals("ERRO 404", ((TextView) grupo.findViewById(R.id.titulogrupo)).getText().toString());
    }

    @Test
    public void respostaDeErroDoGraphNaoListaNada() throws Exception {
        // Pageid 404 has no canned events, so its request gets the Graph error answer.
        respostas.put("/pageids.json", "{\"data\": [[\"Quadrinhos\", \"404\", \"\"]]}");
        MainActivity inicio = inicio();
        tocar(lista(inicio, R.id.listGrupos, 1), "Quadrinhos");
        GrupoActivity grupo = abrir(inicio, GrupoActivity.class);
        esperarPedido("/404/events");
        // After an error answer the event list never gets an adapter.
        assertNull(((ListView) grupo.findViewById(R.id.listeventos)).getAdapter());
    }

    @Test
    public void eventoForaDaListaNaoEFavorito() {
        // Id 77 is stored as a favorite but is in no loaded list, so the screen shows the add
        // text, and the reminder and page buttons start nothing.
        favoritos().edit().putInt("77", 1).commit();
        DetalheEventoActivity detalhe = Robolectric.buildActivity(DetalheEventoActivity.class,
                new Intent().putExtra("EVTID", "77")).setup().get();
        assertEquals("Adicionar aos favoritos", ((Button) detalhe.findViewById(R.id.buttonFav)).getText().toString());
        detalhe.findViewById(R.id.buttonLembrete).performClick();
        detalhe.findViewById(R.id.buttonPagina).performClick();
        assertNull(enviado(detalhe));
    }
}
