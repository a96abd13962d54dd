package matchserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Stream;

/**
 * Stand-in for the game's match server (stubs only, not the app): the logos a match is played
 * with. It reads the "logos" of the content catalogue from the content server stand-in
 * (GET {content}v1/content), or, when that cannot be reached, from the JSON files the app bundles
 * in src/main/assets, and builds the rounds of a match from them: the logo image as the question,
 * its name and three other names as the options.
 */
final class Catalogue {

    /** One logo of the catalogue: its name (the answer), its wrong options and image URLs. */
    static final class Logo {
        final String name;
        final List<String> wrongOptions;
        final String imageUrl;
        final String answerImageUrl;

        Logo(String name, List<String> wrongOptions, String imageUrl, String answerImageUrl) {
            this.name = name;
            this.wrongOptions = wrongOptions;
            this.imageUrl = imageUrl;
            this.answerImageUrl = answerImageUrl;
        }
    }

    /** One round handed to the clients, plus the index of its right option. */
    static final class Round {
        final Map<String, Object> logoObject;
        final int correctAnswer;

        Round(Map<String, Object> logoObject, int correctAnswer) {
            this.logoObject = logoObject;
            this.correctAnswer = correctAnswer;
        }
    }

    private static final ObjectMapper JSON = new ObjectMapper();

    private final String contentUrl;
    private final String cdnUrl;
    private final Path assetsDir;
    private final Random random = new Random();
    private List<Logo> logos = Collections.emptyList();

    Catalogue(String contentUrl, String cdnUrl, Path assetsDir) {
        this.contentUrl = contentUrl;
        this.cdnUrl = cdnUrl;
        this.assetsDir = assetsDir;
    }

    /** Picks {@code count} distinct logos at random and builds a round of four options of each. */
    synchronized List<Round> pickRounds(int count) {
        if (logos.size() < 4) {
            logos = load();
        }
        if (logos.size() < 4) {
            throw new IllegalStateException("the catalogue has fewer than 4 logos: start the content"
                    + " server stand-in (" + contentUrl + ") or bundle logos in " + assetsDir);
        }
        List<Logo> shuffled = new ArrayList<>(logos);
        Collections.shuffle(shuffled, random);
        List<Round> rounds = new ArrayList<>();
        for (int i = 0; i < Math.min(count, shuffled.size()); i++) {
            rounds.add(buildRound(shuffled.get(i)));
        }
        return rounds;
    }

    private Round buildRound(Logo logo) {
        List<String> wrong = new ArrayList<>();
        for (String option : logo.wrongOptions) {
            if (!option.equalsIgnoreCase(logo.name) && !wrong.contains(option)) {
                wrong.add(option);
            }
        }
        List<Logo> others = new ArrayList<>(logos);
        Collections.shuffle(others, random);
        for (Logo other : others) {
            if (wrong.size() >= 3) {
                break;
            }
            if (!other.name.equalsIgnoreCase(logo.name) && !wrong.contains(other.name)) {
                wrong.add(other.name);
            }
        }
        List<String> options = new ArrayList<>(wrong.subList(0, 3));
        int correct = random.nextInt(4);
        options.add(correct, logo.name);
        Map<String, Object> object = new HashMap<>();
        object.put("questionImageUrl", logo.imageUrl);
        object.put("answerImageUrl", logo.answerImageUrl);
        object.put("answers", options);
        return new Round(object, correct);
    }

    private List<Logo> load() {
        List<Logo> loaded = new ArrayList<>();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(contentUrl + "v1/content?since=0&device=%7B%7D").openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                readLogos(JSON.readTree(in), loaded);
            }
            System.out.println("match server: " + loaded.size() + " logos from " + contentUrl);
        } catch (Exception e) {
            System.out.println("match server: content server not reachable (" + e + "), reading " + assetsDir);
        }
        if (loaded.isEmpty() && assetsDir != null && Files.isDirectory(assetsDir)) {
            try (Stream<Path> files = Files.walk(assetsDir)) {
                for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".json"))::iterator) {
                    try {
                        readLogos(JSON.readTree(file.toFile()), loaded);
                    } catch (Exception ignored) {
                        // not a catalogue file
                    }
                }
            } catch (Exception e) {
                System.out.println("match server: cannot read " + assetsDir + ": " + e);
            }
        }
        return loaded;
    }

    /** Reads every object with a "name" in the "logos" array of a catalogue. */
    private void readLogos(JsonNode root, List<Logo> into) {
        JsonNode array = root.path("logos");
        for (JsonNode node : array) {
            String name = node.path("name").asText("");
            if (name.isEmpty()) {
                continue;
            }
            List<String> wrong = new ArrayList<>();
            for (JsonNode option : node.path("answerOptions")) {
                wrong.add(option.asText());
            }
            String image = imageUrl(node.path("image").asText(""));
            String answerImage = imageUrl(node.path("answerImage").asText(""));
            into.add(new Logo(name, wrong, image, answerImage.isEmpty() ? image : answerImage));
        }
    }

    /** Absolute URLs stay; a file name becomes a CDN URL of the logo images, as the app builds it. */
    private String imageUrl(String image) {
        if (image.isEmpty() || image.startsWith("http://") || image.startsWith("https://")) {
            return image;
        }
        return cdnUrl + "packs/" + System.getProperty("match.logoSize", "medium") + "/" + (image.startsWith(File.separator) ? image.substring(1) : image);
    }
}
