/*
 * Robolectric tests of the plugin's AB testing. Before each test, the answer JSON is written to
 * files/abtest/abtest_config.json, which the AB service answers with, and a fetch is run and
 * awaited. The tests then read values with defaults, dye tags, set the group id and country, and
 * check which signals a changed answer emits. The answer holds two experiments, one published and
 * one not, plus a locser block with its own tag and parameters.
 */
package com.lordavik.plugins.unikit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvora.game.ScriptHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test gives the AB stand-in its own answer (the copy of the data file in files/) and fetches it. */
@RunWith(RobolectricTestRunner.class)
public class UniKitAbTestTest {
	/**
	 * The experiments' params make up one value table (speed 7, scale 0.5, skin "red"), while
	 * bonus 20 belongs only to the locser block.
	 */
	private static final String ANSWER = "{\"group_id\":\"g1\",\"country\":\"FR\",\"experiments\":{"
			+ "\"speed\":{\"tag\":\"speed_fast\",\"published\":true,\"params\":{\"speed\":7,\"scale\":0.5}},"
			+ "\"skin\":{\"tag\":\"skin_red\",\"published\":false,\"params\":{\"skin\":\"red\"}}},"
			+ "\"locser\":{\"tag\":\"locser_a\",\"params\":{\"bonus\":20}}}";
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private ScriptHost host;
	private UniKitPlugin plugin;

	@Before
	public void startAndAnswer() throws Exception {
		// The host prints to this stream, so fetch can search it for signal and log lines.
		host = new ScriptHost(new PrintStream(out, true));
		plugin = host.plugin("UniKitPlugin");
		assertTrue(fetch(ANSWER).contains("abtest_locsrv_result(true, \"\")"));
	}

	/** The service answers with the text; the fetch's output (signals, log) comes back. */
	private String fetch(String answer) throws Exception {
		Files.write(new File(host.activity().getFilesDir(), "abtest/abtest_config.json").toPath(),
				answer.getBytes(StandardCharsets.UTF_8));
		// Output is cleared first so that only this fetch's lines are returned.
		out.reset();
		plugin.fetchRemoteAbResult();
		// Polls in 20 ms steps up to 250 times, about 5 seconds of host time, until the locsrv
		// result appears; if it never does, whatever was printed is returned.
		for (int i = 0; i < 250 && !out.toString().contains("abtest_locsrv_result"); i++) {
			host.waitFor(20);
		}
		return out.toString();
	}

	@Test
	public void theKitStartsTheAbTestWithWhatItLoaded() throws Exception {
		assertTrue(host.signals.first("UniKitPlugin.abtest_init").startsWith("{\""));
		host.signals.next("UniKitPlugin.abtest_remote_config_ready");
		// abtest_init must be emitted before abtest_remote_config_ready.
		assertTrue(host.signals.before("UniKitPlugin.abtest_init", "UniKitPlugin.abtest_remote_config_ready"));
	}

	@Test
	public void aFetchThatChangesTheResultUpdatesIt() throws Exception {
		// Changing speed from 7 to 9 emits one EXPERIMENT update carrying the merged params, and
		// no LOC_SER update because locser is unchanged.
		String output = fetch(ANSWER.replace("\"speed\":7", "\"speed\":9"));
		assertTrue(output, output.contains("signal UniKitPlugin.abtest_updated(\"EXPERIMENT\", "
				+ "\"{\\\"speed\\\":9,\\\"scale\\\":0.5,\\\"skin\\\":\\\"red\\\"}\")"));
		assertFalse(output, output.contains("LOC_SER"));
		// Fetching the same answer again emits no update.
		assertFalse(fetch(ANSWER.replace("\"speed\":7", "\"speed\":9")).contains("abtest_updated"));
	}

	@Test
	public void fetchRemoteAbResultFailsWithoutANetwork() throws Exception {
		host.play("network none");
		// With no network, the fetch reports false.
		assertTrue(fetch(ANSWER).contains("signal UniKitPlugin.abtest_locsrv_result(false, \"\")"));
	}

	@Test
	public void getAbValuesGiveTheValueOrTheDefault() {
		assertEquals("red", plugin.getAbString("skin", "blue"));
		// A number also reads as a string, so speed 7 gives "7".
		assertEquals("7", plugin.getAbString("speed", ""));
		assertEquals("blue", plugin.getAbString("absent", "blue"));
		assertEquals(7L, plugin.getAbInt("speed", 1));
		assertEquals(1L, plugin.getAbInt("absent", 1));
		// A value that is not a number gives the default, so skin "red" read as an int gives 1.
		assertEquals(1L, plugin.getAbInt("skin", 1));
		assertEquals(0.5, plugin.getAbFloat("scale", 2.0), 0);
		assertEquals(2.0, plugin.getAbFloat("absent", 2.0), 0);
	}

	@Test
	public void dyeAbTestDyesTheExperimentWithTheKey() {
		// Dyeing by a param key dyes the experiment that owns it, so scale dyes speed_fast; an
		// absent key changes nothing.
		plugin.dyeAbTest("scale");
		plugin.dyeAbTest("absent");
		assertEquals("speed_fast", plugin.getAbDyeingTag());
	}

	@Test
	public void getAllAbExperimentsJsonHasEveryExperiment() throws Exception {
		// Every experiment appears, published or not.
		assertEquals(new JSONObject(ANSWER).getJSONObject("experiments").toString(), plugin.getAllAbExperimentsJson());
	}

	@Test
	public void getAllPublishAbExperimentsJsonHasOnlyThePublishedOnes() throws Exception {
		// Only speed is published, so the result holds that experiment alone.
		assertEquals(new JSONObject().put("speed", new JSONObject(ANSWER).getJSONObject("experiments")
				.getJSONObject("speed")).toString(), plugin.getAllPublishAbExperimentsJson());
	}

	@Test
	public void getAbAllTagHasTheExperimentLocSerAndTheLastSetServerTags() {
		plugin.setAbLocSrvAllTag("[\"srv_x2\"]");
		// The tags are joined with commas: experiment tags, then the locser tag, then the server
		// tags.
		assertEquals("speed_fast,skin_red,locser_a,srv_x2", plugin.getAbAllTag());
		plugin.setAbLocSrvAllTag("[\"srv_x2\",\"srv_ads\"]");
		plugin.setAbLocSrvAllTag("[\"srv_ads\"]");
		// Each setAbLocSrvAllTag replaces the server tags rather than adding to them, so only
		// srv_ads remains.
		assertTrue(plugin.getAbAllTag().endsWith(",locser_a,srv_ads"));
	}

	@Test
	public void getAbLocSrvParamGivesTheValueOrNothing() {
		assertEquals("20", plugin.getAbLocSrvParam("bonus"));
		// A missing locser key gives an empty string.
		assertEquals("", plugin.getAbLocSrvParam("absent"));
	}

	@Test
	public void getAllAbLocSrvParamsJsonHasTheLocSerParameters() {
		// Only the locser parameters are returned, not those of the experiments.
		assertEquals("{\"bonus\":20}", plugin.getAllAbLocSrvParamsJson());
	}

	@Test
	public void dyeAbLocSrvTestDyesTheLocSerTagForItsKey() {
		plugin.dyeAbLocSrvTest("absent");
		// An unknown key dyes nothing, and the bonus key then dyes locser_a.
		assertEquals("", plugin.getAbDyeingTag());
		plugin.dyeAbLocSrvTest("bonus");
		assertEquals("locser_a", plugin.getAbDyeingTag());
	}

	@Test
	public void dyeAbLocSrvTagDyesOnlyATagTheServerSet() {
		plugin.setAbLocSrvAllTag("[\"srv_x2\"]");
		// srv_other was never set by the server and is ignored, so srv_x2 becomes the dyed tag.
		plugin.dyeAbLocSrvTag("srv_other");
		plugin.dyeAbLocSrvTag("srv_x2");
		assertEquals("srv_x2", plugin.getAbDyeingTag());
	}

	@Test
	public void setAbGroupIdKeepsTheCountry() {
		// Group id and country are stored separately, so setting one keeps the other from the
		// answer.
		plugin.setAbGroupId("g7");
		assertEquals("g7", plugin.getAbGroupId());
		assertEquals("FR", plugin.getAbCountry());
	}

	@Test
	public void setAbCountryKeepsTheGroupId() {
		plugin.setAbCountry("DE");
		assertEquals("DE", plugin.getAbCountry());
		assertEquals("g1", plugin.getAbGroupId());
	}

	@Test
	public void getAbUserInfoJsonCarriesGroupIdCountryAndTheDyedTags() throws Exception {
		plugin.setAbCountry("DE");
		plugin.dyeAbTest("skin");
		JSONObject info = new JSONObject(plugin.getAbUserInfoJson());
		assertEquals("g1", info.getString("group_id"));
		assertEquals("DE", info.getString("country"));
		// Each dyed tag maps to a number above zero in the dyeing object.
		assertTrue(info.getJSONObject("dyeing").getLong("skin_red") > 0);
	}
}
