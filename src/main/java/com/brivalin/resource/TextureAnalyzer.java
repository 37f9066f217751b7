/*
 * Compares the iron chest's entity texture with procedurally generated top, side and front faces,
 * and writes a text report plus PNG images under __mc_temp, relative to the working directory.
 * main loads the entity sheet and cuts it into three 16×16 faces. It asks ChestTextureGenerator
 * for the matching procedural faces, then runs each face through a fixed sequence of analysis
 * passes that all append to one shared StringBuilder. Every analysis method assumes a 16×16 image
 * and reads pixels through getRGB as packed ARGB ints, collected in ordered maps so that output
 * follows first appearance or a stable sort. The report is built in memory and written once at the
 * end, while PNGs are written face by face as the loop runs.
 */
package com.brivalin.resource;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Deep-analysis tool: dumps extracted palettes, luminance ramps, spatial color maps,
 * pattern grids, and diffs against procedural textures.
 * <p>
 * Output: __mc_temp/texture_analysis_report.txt plus PNG exports in __mc_temp/texture_analysis/
 */
public final class TextureAnalyzer {

    /**
     * Both paths are relative, so outputs land under the process working directory; main creates
     * OUT_DIR, and with it its parent __mc_temp, before the first export or the report write.
     */
    private static final Path OUT_DIR = Path.of("__mc_temp", "texture_analysis");
    private static final Path REPORT_FILE = Path.of("__mc_temp", "texture_analysis_report.txt");
    /**
     * Edge length of the enlarged PNG copies; with 16×16 inputs each source pixel becomes a 16×16
     * block.
     */
    private static final int UPSCALE = 256;

    /** Mapping of named constants to their current ARGB values. */
    private static final Map<String, Integer> IRON_CONSTANTS = new LinkedHashMap<>();
    static {
        // A LinkedHashMap keeps this insertion order, so both matching tables in the report list
        // the constants in exactly this sequence; every entry is fully opaque, and the distance
        // function ignores alpha anyway.
        IRON_CONSTANTS.put("IRON_WHITE", 0xFFFFFFFF);
        IRON_CONSTANTS.put("IRON_BRIGHT", 0xFFD8D8D8);
        IRON_CONSTANTS.put("IRON_BORDER", 0xFFC9C9C9);
        IRON_CONSTANTS.put("IRON_TRIM", 0xFFA8A8A8);
        IRON_CONSTANTS.put("IRON_MID", 0xFF828282);
        IRON_CONSTANTS.put("IRON_GREY", 0xFF727272);
        IRON_CONSTANTS.put("IRON_SHADOW", 0xFF5E5E5E);
        IRON_CONSTANTS.put("IRON_SEAM", 0xFF353535);
        IRON_CONSTANTS.put("IRON_BODY_HI", 0xFFAB792D);
        IRON_CONSTANTS.put("IRON_BODY_LIT", 0xFFA76E1F);
        IRON_CONSTANTS.put("IRON_BODY", 0xFF8F691D);
        IRON_CONSTANTS.put("IRON_BODY_DK", 0xFF8E6126);
        IRON_CONSTANTS.put("IRON_BODY_LO", 0xFF775920);
        IRON_CONSTANTS.put("IRON_BODY_DEP", 0xFF654D29);
        IRON_CONSTANTS.put("IRON_TOP_FRAME", 0xFF6C511D);
        IRON_CONSTANTS.put("IRON_TOP_MED", 0xFF855C27);
        IRON_CONSTANTS.put("IRON_TOP_BASE", 0xFF482C00);
        IRON_CONSTANTS.put("IRON_TOP_DK", 0xFF432700);
        IRON_CONSTANTS.put("IRON_TOP_DEEP", 0xFF392600);
    }

    /**
     * Runs the whole analysis in a fixed order. Any IOException from loading or exporting ends the
     * run before the report is written, though PNGs from faces already processed may be on disk.
     */
    public static void main(String[] args) throws Exception {
        System.out.println("=== Iron Chest Texture Deep Analysis ===");
        Files.createDirectories(OUT_DIR);

        // Load entity texture
        BufferedImage entity = loadEntity("iron_chest");
        // The three entity faces are cut once and reused both in the per-face loop and in the
        // final constant mapping.
        BufferedImage entityTop = extractTop(entity);
        BufferedImage entitySide = extractSide(entity);
        BufferedImage entityFront = extractFront(entity);

        // Generate procedural textures
        BufferedImage procTop = ChestTextureGenerator.buildProceduralIronTop();
        // Procedural faces are compared pixel by pixel with the entity faces at coordinates 0..15,
        // so they must also be at least 16×16.
        BufferedImage procSide = ChestTextureGenerator.buildProceduralIronSide();
        BufferedImage procFront = ChestTextureGenerator.buildProceduralIronFront();

        // All sections append to this single builder; nothing reaches the report file until the
        // final writeString.
        StringBuilder report = new StringBuilder();
        report.append("\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557\n");
        report.append("║         IRON CHEST TEXTURE DEEP ANALYSIS REPORT             ║\n");
        report.append("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d\n\n");

        // The four arrays are parallel: index i selects the label, the entity face, the procedural
        // face and the file-name stem for the same face, so their orders must stay aligned.
        String[] faceNames = {"TOP", "SIDE", "FRONT"};
        BufferedImage[] entityFaces = {entityTop, entitySide, entityFront};
        BufferedImage[] procFaces = {procTop, procSide, procFront};
        String[] fileNames = {"top", "side", "front"};

        // For each face, both palettes and both spatial maps are reported. Ramps, features,
        // symmetry and noise run on the entity face only, and the diff then compares the two.
        for (int i = 0; i < 3; i++) {
            String name = faceNames[i];
            BufferedImage eFace = entityFaces[i];
            BufferedImage pFace = procFaces[i];
            String fname = fileNames[i];

            report.append("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n");
            report.append("  ").append(name).append(" FACE\n");
            report.append("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n\n");

            // 1. Color palette
            analyzePalette(report, "Entity " + name, eFace);
            analyzePalette(report, "Procedural " + name, pFace);

            // 2. Luminance ramps
            analyzeLuminanceRamps(report, "Entity " + name, eFace);

            // 3. Spatial color map
            spatialColorMap(report, "Entity " + name, eFace);
            spatialColorMap(report, "Procedural " + name, pFace);

            // 4. Feature detection
            analyzeFeatures(report, "Entity " + name, eFace);

            // 5. Symmetry
            analyzeSymmetry(report, "Entity " + name, eFace);

            // 6. Noise frequency
            analyzeNoise(report, "Entity " + name, eFace);

            // 7. Diff
            analyzeDiff(report, name, eFace, pFace);

            // Export PNGs
            exportPng(eFace, "iron_entity_" + fname);
            // Each face yields six PNGs: entity, procedural and diff, each at 16×16 and enlarged,
            // named iron_<kind>_<face>.
            exportPng(pFace, "iron_proc_" + fname);
            exportDiffPng(eFace, pFace, "iron_diff_" + fname);
        }

        // 8. Iron constant mapping
        report.append("\n\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n");
        report.append("  IRON CONSTANT MAPPING\n");
        report.append("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n\n");
        // Runs after the loop and uses the entity faces only, pooling their 768 pixels.
        mapIronConstants(report, entityTop, entitySide, entityFront);

        // Files.writeString encodes as UTF-8, which the non-ASCII report characters need, and
        // replaces any existing report file.
        Files.writeString(REPORT_FILE, report.toString());
        System.out.println("Report written to: " + REPORT_FILE.toAbsolutePath());
        System.out.println("PNGs written to:   " + OUT_DIR.toAbsolutePath());
        System.out.println("Done.");
    }

    // ── Entity texture extraction ────────────────────────────────────────

    private static BufferedImage loadEntity(String name) throws IOException {
        // Looks the texture up on the classpath first. Only when that returns null does it try the
        // same file under src/main/resources relative to the working directory.
        InputStream is = TextureAnalyzer.class.getResourceAsStream(
                "/assets/brivalin/textures/entity/" + name + ".png");
        if (is == null) {
            // Fallback: load from filesystem
            Path filePath = Path.of("src/main/resources/assets/brivalin/textures/entity/" + name + ".png");
            if (Files.exists(filePath)) {
                is = Files.newInputStream(filePath);
            }
        }
        // The stream is null here only when neither location yielded one, so the caller gets a
        // FileNotFoundException naming the texture.
        if (is == null) {
            throw new FileNotFoundException("Cannot find entity texture: " + name);
        }
        // The finally block closes whichever stream was opened, even if ImageIO.read throws.
        try {
            return ImageIO.read(is);
        } finally {
            is.close();
        }
    }

    /**
     * Takes the 14×14 region starting at (14,0) of the sheet and stretches it to 16×16 with
     * nearest-neighbour sampling, so two source columns and two source rows end up doubled.
     */
    private static BufferedImage extractTop(BufferedImage entity) {
        return scaleRegion(entity, 14, 0, 14, 14);
    }

    /**
     * Assembles a 16×16 side from three horizontal strips, each 14 pixels wide and stretched to
     * 16. Sheet rows 14–18 become rows 0–4, sheet row 18 becomes row 5, and sheet rows 33–42
     * become rows 6–15, so 5+1+10 rows fill the image exactly.
     */
    private static BufferedImage extractSide(BufferedImage entity) {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        // Nearest-neighbour sampling copies existing colors instead of blending them, which the
        // exact ARGB equality checks in the later passes rely on.
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        // HEADER
        drawRegion(g, entity, 0, 14, 14, 5, 0, 0, 16, 5);
        // BELT
        drawRegion(g, entity, 0, 18, 14, 1, 0, 5, 16, 1);
        // BOTTOM
        drawRegion(g, entity, 0, 33, 14, 10, 0, 6, 16, 10);
        g.dispose();
        return img;
    }

    /**
     * Same strip layout as extractSide, but taken from sheet column 14 onward.
     */
    private static BufferedImage extractFront(BufferedImage entity) {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        drawRegion(g, entity, 14, 14, 14, 5, 0, 0, 16, 5);
        drawRegion(g, entity, 14, 18, 14, 1, 0, 5, 16, 1);
        drawRegion(g, entity, 14, 33, 14, 10, 0, 6, 16, 10);
        g.dispose();
        return img;
    }

    /**
     * Maps the source rectangle (sx,sy,sw,sh) onto the full 16×16 destination; drawImage takes
     * exclusive end corners, hence sx+sw and sy+sh.
     */
    private static BufferedImage scaleRegion(BufferedImage src, int sx, int sy, int sw, int sh) {
        BufferedImage dest = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = dest.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g.drawImage(src, 0, 0, 16, 16, sx, sy, sx + sw, sy + sh, null);
        g.dispose();
        return dest;
    }

    /**
     * Converts width and height arguments into the exclusive corner coordinates drawImage expects,
     * for both the destination and the source rectangle.
     */
    private static void drawRegion(Graphics2D g, BufferedImage src,
                                   int sx, int sy, int sw, int sh,
                                   int dx, int dy, int dw, int dh) {
        g.drawImage(src, dx, dy, dx + dw, dy + dh, sx, sy, sx + sw, sy + sh, null);
    }

    // ── Palette analysis ─────────────────────────────────────────────────

    private static void analyzePalette(StringBuilder sb, String label, BufferedImage img) {
        sb.append("┌─ Palette: ").append(label).append(" ─\n");
        // LinkedHashMap keeps first-seen order from the row-major scan, and List.sort is stable,
        // so colors with equal counts stay in that order after the descending sort.
        Map<Integer, Integer> freq = new LinkedHashMap<>();
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                freq.merge(img.getRGB(x, y), 1, Integer::sum);
            }
        }
        List<Map.Entry<Integer, Integer>> sorted = new ArrayList<>(freq.entrySet());
        sorted.sort((a, b) -> b.getValue() - a.getValue());

        // Percentages assume exactly 256 pixels; for example, a color covering 64 pixels prints
        // 25.0%.
        int total = 256;
        sb.append(String.format("  %-3s %-12s  %-15s  %-18s  %-5s  %-6s%n",
                "#", "Hex", "RGB", "HSB", "Count", "Pct"));
        sb.append("  \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\n");

        int idx = 0;
        for (var e : sorted) {
            int c = e.getKey();
            int count = e.getValue();
            // RGB and HSB come from the low 24 bits only, while the Hex column still shows the
            // full ARGB value including alpha.
            int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
            // RGBtoHSB returns hue in 0..1, which the format multiplies by 360 to print degrees;
            // saturation and brightness stay in 0..1.
            float[] hsb = Color.RGBtoHSB(r, g, b, null);
            sb.append(String.format("  %-3d 0x%08X  (%3d,%3d,%3d)  H:%5.1f S:%.2f B:%.2f  %5d  %5.1f%%%n",
                    idx++, c, r, g, b,
                    hsb[0] * 360f, hsb[1], hsb[2],
                    count, count * 100.0 / total));
        }
        sb.append("  Total unique colors: ").append(freq.size()).append("\n\n");
    }

    // ── Luminance ramp analysis ──────────────────────────────────────────

    private static double luminance(int c) {
        // The weights add up to 1.0, so results run from 0 for black to 255 for white; for
        // example, (200,100,0) gives 59.8 + 58.7 + 0 = 118.5. Alpha is ignored.
        int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
        return 0.299 * r + 0.587 * g + 0.114 * b;
    }

    private static void analyzeLuminanceRamps(StringBuilder sb, String label, BufferedImage img) {
        sb.append("┌─ Luminance Ramps: ").append(label).append(" ─\n");
        // Keeps one luminance per distinct color; computeIfAbsent skips the calculation for
        // repeats.
        Map<Integer, Double> colorLum = new LinkedHashMap<>();
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                int c = img.getRGB(x, y);
                colorLum.computeIfAbsent(c, TextureAnalyzer::luminance);
            }
        }

        // Sort by luminance
        List<Map.Entry<Integer, Double>> sorted = new ArrayList<>(colorLum.entrySet());
        // Descending luminance, so each ramp lists its brightest color first and its darkest last.
        sorted.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));

        // Group into ramps (consecutive colors within 10 luminance of each other)
        List<List<Map.Entry<Integer, Double>>> ramps = new ArrayList<>();
        List<Map.Entry<Integer, Double>> current = new ArrayList<>();
        for (var e : sorted) {
            // A new ramp starts when the gap to the previous color exceeds 10. Only neighbours are
            // compared, so one ramp can span far more than 10 in total. Example: 200, 195, 183,
            // 170 gives {200,195}, {183} and {170}, because the gaps 12 and 13 both exceed 10.
            if (!current.isEmpty() && Math.abs(current.get(current.size() - 1).getValue() - e.getValue()) > 10) {
                ramps.add(current);
                current = new ArrayList<>();
            }
            current.add(e);
        }
        // Adds the last open ramp, which the loop itself never flushes.
        if (!current.isEmpty()) ramps.add(current);

        sb.append("  Found ").append(ramps.size()).append(" luminance ramp(s):\n");
        for (int i = 0; i < ramps.size(); i++) {
            var ramp = ramps.get(i);
            // With the descending sort, the last entry holds the low end and the first entry the
            // high end of the printed range.
            sb.append(String.format("  Ramp %d (L=%.0f..%.0f):%n", i, ramp.get(ramp.size() - 1).getValue(), ramp.get(0).getValue()));
            for (var e : ramp) {
                sb.append(String.format("    0x%08X  L=%.1f%n", e.getKey(), e.getValue()));
            }
        }

        // Match each iron constant to the nearest entity color (RGB distance)
        sb.append("\n  Iron constant → closest entity color:\n");
        // Matching uses RGB distance rather than luminance. The luminances are printed only for
        // comparison, so the chosen color can differ noticeably in brightness.
        for (var ic : IRON_CONSTANTS.entrySet()) {
            double icLum = luminance(ic.getValue());
            int closest = 0;
            double bestDist = Double.MAX_VALUE;
            for (int ec : colorLum.keySet()) {
                double d = colorDistance(ic.getValue(), ec);
                // Strict less-than keeps the earliest color, in first-seen order, when two colors
                // are equally distant.
                if (d < bestDist) { bestDist = d; closest = ec; }
            }
            sb.append(String.format("    %-14s 0x%08X (L=%5.1f)  →  0x%08X (L=%5.1f)  dist=%.1f%n",
                    ic.getKey(), ic.getValue(), icLum, closest, luminance(closest), bestDist));
        }
        sb.append("\n");
    }

    // ── Spatial color map ────────────────────────────────────────────────

    private static void spatialColorMap(StringBuilder sb, String label, BufferedImage img) {
        sb.append("┌─ Spatial Map: ").append(label).append(" ─\n");

        // Collect all colors, sort by frequency, assign char tokens
        Map<Integer, Integer> freq = new LinkedHashMap<>();
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                freq.merge(img.getRGB(x, y), 1, Integer::sum);
            }
        }
        // Ranks colors by pixel count, most frequent first; the stable sort keeps first-seen order
        // among ties.
        List<Integer> palette = new ArrayList<>(freq.keySet());
        palette.sort((a, b) -> freq.get(b) - freq.get(a)); // sort by frequency

        Map<Integer, Character> legend = new LinkedHashMap<>();
        // 62 tokens; any color ranked beyond the 62nd gets no legend entry and shows as '?' in the
        // grid.
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < palette.size() && i < chars.length(); i++) {
            legend.put(palette.get(i), chars.charAt(i));
        }

        sb.append("  Legend:\n");
        for (var e : legend.entrySet()) {
            sb.append(String.format("    %c = 0x%08X (%3d px)%n", e.getValue(), e.getKey(), freq.get(e.getKey())));
        }
        // The column header uses one hex digit per column so it lines up with the 16 grid
        // characters in each row.
        sb.append("\n     0123456789ABCDEF\n");
        for (int y = 0; y < 16; y++) {
            sb.append(String.format("  %2d ", y));
            for (int x = 0; x < 16; x++) {
                int c = img.getRGB(x, y);
                Character ch = legend.get(c);
                sb.append(ch != null ? ch : '?');
            }
            sb.append('\n');
        }
        sb.append("\n");
    }

    // ── Feature detection ────────────────────────────────────────────────

    private static void analyzeFeatures(StringBuilder sb, String label, BufferedImage img) {
        sb.append("┌─ Feature Detection: ").append(label).append(" ─\n");

        // Check borders
        sb.append("  Border colors:\n");
        // String.format with no arguments just yields the label. printRowColors and printColColors
        // then append that edge's distinct colors and end the line.
        sb.append(String.format("    Top row:    "));
        printRowColors(sb, img, 0);
        sb.append(String.format("    Bottom row: "));
        printRowColors(sb, img, 15);
        sb.append(String.format("    Left col:   "));
        printColColors(sb, img, 0);
        sb.append(String.format("    Right col:  "));
        printColColors(sb, img, 15);

        // Bevel detection: compare top-left lighter
        double topAvgLum = avgLuminanceRow(img, 0);
        // The standard bevel verdict needs the top row brighter than the bottom row and the left
        // column brighter than the right; a tie on either axis gives the other verdict.
        double botAvgLum = avgLuminanceRow(img, 15);
        double leftAvgLum = avgLuminanceCol(img, 0);
        double rightAvgLum = avgLuminanceCol(img, 15);
        sb.append(String.format("  Bevel: top=%.1f bot=%.1f left=%.1f right=%.1f → %s%n",
                topAvgLum, botAvgLum, leftAvgLum, rightAvgLum,
                (topAvgLum > botAvgLum && leftAvgLum > rightAvgLum) ? "TOP-LEFT light (standard bevel)" : "Non-standard or flat"));

        // Seam detection (row 5 darker)
        double row5Lum = avgLuminanceRow(img, 5);
        // Row 5 counts as a seam only if its mean luminance is more than 5 below both rows 4 and
        // 6. For example, 90 against 100 and 96 qualifies, while 90 against 94 does not.
        double row4Lum = avgLuminanceRow(img, 4);
        double row6Lum = avgLuminanceRow(img, 6);
        sb.append(String.format("  Seam row 5: L=%.1f (row4=%.1f, row6=%.1f) → %s%n",
                row5Lum, row4Lum, row6Lum,
                (row5Lum < row4Lum - 5 && row5Lum < row6Lum - 5) ? "SEAM DETECTED" : "no clear seam"));

        // Rivet detection (single pixels much brighter than their 4 neighbors)
        sb.append("  Bright isolated pixels (potential rivets):\n");
        // Skips the outer ring so all four neighbours exist; x and y in 1..14 cover 196 pixels.
        for (int y = 1; y < 15; y++) {
            for (int x = 1; x < 15; x++) {
                double lum = luminance(img.getRGB(x, y));
                // Check neighbors
                double neighborAvg = (luminance(img.getRGB(x - 1, y)) + luminance(img.getRGB(x + 1, y))
                        + luminance(img.getRGB(x, y - 1)) + luminance(img.getRGB(x, y + 1))) / 4.0;
                // Flags a pixel whose luminance exceeds the mean of its four neighbours by more
                // than 20; for example, 150 against neighbours averaging 120 is listed, but 140 is
                // not.
                if (lum > neighborAvg + 20) {
                    sb.append(String.format("    (%2d,%2d) L=%.1f (neighbors=%.1f) 0x%08X%n",
                            x, y, lum, neighborAvg, img.getRGB(x, y)));
                }
            }
        }

        // Lock region (rows 6-10, cols 5-10) darker
        int darkCenterCount = 0;
        // Starts at 255, the top of the luminance range, so only pixels counted as dark lower it;
        // when too few are dark, the value is not printed.
        double centerMinLum = 255;
        // Scans rows 6–10 and columns 5–10, which is 30 pixels. Luminance under 100 counts as
        // dark, and more than 4 dark pixels, meaning at least five, reports a lock region.
        for (int y = 6; y <= 10; y++) {
            for (int x = 5; x <= 10; x++) {
                double l = luminance(img.getRGB(x, y));
                if (l < 100) {
                    darkCenterCount++;
                    centerMinLum = Math.min(centerMinLum, l);
                }
            }
        }
        if (darkCenterCount > 4) {
            sb.append(String.format("  Lock region: %d dark pixels in center (6,5)-(10,10), min L=%.1f%n",
                    darkCenterCount, centerMinLum));
        } else {
            sb.append("  Lock region: not detected\n");
        }

        sb.append("\n");
    }

    private static void printRowColors(StringBuilder sb, BufferedImage img, int y) {
        // A LinkedHashSet keeps each distinct color once, in left-to-right order of first
        // appearance.
        Set<Integer> colors = new LinkedHashSet<>();
        for (int x = 0; x < 16; x++) colors.add(img.getRGB(x, y));
        for (int c : colors) {
            sb.append(String.format("0x%08X ", c));
        }
        sb.append('\n');
    }

    private static void printColColors(StringBuilder sb, BufferedImage img, int x) {
        // Same as printRowColors but scanning the column top to bottom.
        Set<Integer> colors = new LinkedHashSet<>();
        for (int y = 0; y < 16; y++) colors.add(img.getRGB(x, y));
        for (int c : colors) {
            sb.append(String.format("0x%08X ", c));
        }
        sb.append('\n');
    }

    /**
     * Mean over all 16 pixels of the row, used by the bevel and seam checks.
     */
    private static double avgLuminanceRow(BufferedImage img, int y) {
        double sum = 0;
        for (int x = 0; x < 16; x++) sum += luminance(img.getRGB(x, y));
        return sum / 16;
    }

    /**
     * Column counterpart of avgLuminanceRow, used for the left and right bevel values.
     */
    private static double avgLuminanceCol(BufferedImage img, int x) {
        double sum = 0;
        for (int y = 0; y < 16; y++) sum += luminance(img.getRGB(x, y));
        return sum / 16;
    }

    // ── Symmetry analysis ────────────────────────────────────────────────

    private static void analyzeSymmetry(StringBuilder sb, String label, BufferedImage img) {
        sb.append("┌─ Symmetry: ").append(label).append(" ─\n");

        // Counts mirrored pixel pairs that are exactly equal as full ARGB ints.
        int hMatch = 0, vMatch = 0;
        List<String> hBreaks = new ArrayList<>();
        List<String> vBreaks = new ArrayList<>();

        for (int y = 0; y < 16; y++) {
            // Visits only x 0..7 and pairs x with 15-x, so each of the 16 rows contributes 8 pairs
            // and the total is 128, the denominator printed below; for example, x=3 pairs with
            // x=12.
            for (int x = 0; x < 8; x++) {
                int left = img.getRGB(x, y);
                int right = img.getRGB(15 - x, y);
                if (left == right) hMatch++;
                else hBreaks.add(String.format("(%d,%d)≠(%d,%d) 0x%08X vs 0x%08X", x, y, 15 - x, y, left, right));
            }
        }
        // Rows 0..7 are paired with 15-y across all 16 columns, again 128 pairs.
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 16; x++) {
                int top = img.getRGB(x, y);
                int bot = img.getRGB(x, 15 - y);
                if (top == bot) vMatch++;
                else vBreaks.add(String.format("(%d,%d)≠(%d,%d) 0x%08X vs 0x%08X", x, y, x, 15 - y, top, bot));
            }
        }

        sb.append(String.format("  Horizontal symmetry: %d/128 = %.1f%%%n", hMatch, hMatch * 100.0 / 128));
        sb.append(String.format("  Vertical symmetry:   %d/128 = %.1f%%%n", vMatch, vMatch * 100.0 / 128));

        if (!hBreaks.isEmpty()) {
            sb.append("  Horizontal breaks (first 10):\n");
            // Breaks are collected in scan order, so the first 10 shown are the earliest found,
            // not the largest differences.
            hBreaks.stream().limit(10).forEach(s -> sb.append("    ").append(s).append('\n'));
        }
        if (!vBreaks.isEmpty()) {
            sb.append("  Vertical breaks (first 10):\n");
            vBreaks.stream().limit(10).forEach(s -> sb.append("    ").append(s).append('\n'));
        }
        sb.append("\n");
    }

    // ── Noise frequency analysis ─────────────────────────────────────────

    private static void analyzeNoise(StringBuilder sb, String label, BufferedImage img) {
        sb.append("┌─ Noise & Pattern: ").append(label).append(" ─\n");

        // Per-row unique colors
        sb.append("  Per-row unique color count:\n    ");
        // Prints 16 counts and breaks the line after r7, so rows 0–7 and 8–15 appear on separate
        // lines.
        for (int y = 0; y < 16; y++) {
            Set<Integer> rowColors = new HashSet<>();
            for (int x = 0; x < 16; x++) rowColors.add(img.getRGB(x, y));
            sb.append(String.format("r%d=%d ", y, rowColors.size()));
            if (y == 7) sb.append("\n    ");
        }
        sb.append("\n");

        // Per-col unique colors
        sb.append("  Per-col unique color count:\n    ");
        for (int x = 0; x < 16; x++) {
            Set<Integer> colColors = new HashSet<>();
            for (int y = 0; y < 16; y++) colColors.add(img.getRGB(x, y));
            sb.append(String.format("c%d=%d ", x, colColors.size()));
            if (x == 7) sb.append("\n    ");
        }
        sb.append("\n");

        // 4x4 block uniformity (noise frequency)
        sb.append("  Noise frequency (unique colors per 4×4 block):\n");
        // Splits the face into 16 blocks of 4×4, where block [bx,by] starts at x = 4·bx and y =
        // 4·by. Each count runs from 1 for a flat block to 16 when every pixel differs.
        for (int by = 0; by < 4; by++) {
            sb.append("    ");
            for (int bx = 0; bx < 4; bx++) {
                Set<Integer> blockColors = new HashSet<>();
                for (int dy = 0; dy < 4; dy++)
                    for (int dx = 0; dx < 4; dx++)
                        blockColors.add(img.getRGB(bx * 4 + dx, by * 4 + dy));
                sb.append(String.format("[%d,%d]=%2d  ", bx, by, blockColors.size()));
            }
            sb.append('\n');
        }

        // Alternating pattern check
        int checkerMatch = 0, mod3Match = 0;
        int bodyPixels = 0;
        // Counts the body region, rows 6–14 and columns 1–14, giving 9 × 14 = 126 pixels, which
        // serves as the percentage denominator below.
        for (int y = 6; y <= 14; y++) {
            for (int x = 1; x <= 14; x++) {
                bodyPixels++;
                img.getRGB(x, y);
            }
        }
        // Determine the two main body colors from entity
        Map<Integer, Integer> bodyFreq = new LinkedHashMap<>();
        // Counts frequencies within the same body region only, so the two top colors can differ
        // from the whole-face palette.
        for (int y = 6; y <= 14; y++) {
            for (int x = 1; x <= 14; x++) {
                bodyFreq.merge(img.getRGB(x, y), 1, Integer::sum);
            }
        }
        List<Integer> bodyPalette = new ArrayList<>(bodyFreq.keySet());
        bodyPalette.sort((a, b) -> bodyFreq.get(b) - bodyFreq.get(a));

        // Needs at least two distinct body colors; a single-color body skips the pattern section
        // and prints only the trailing blank line.
        if (bodyPalette.size() >= 2) {
            int c0 = bodyPalette.get(0);
            int c1 = bodyPalette.get(1);
            int checkerCount = 0, mod3Count = 0;
            for (int y = 6; y <= 14; y++) {
                for (int x = 1; x <= 14; x++) {
                    int c = img.getRGB(x, y);
                    // The checkerboard expects c0 where x+y is even and c1 where it is odd;
                    // modulo-3 expects c1 only where x+y is divisible by 3. At (1,6) the sum is 7,
                    // so the checkerboard expects c1 and modulo-3 expects c0, since 7 % 3 = 1.
                    int expectedChecker = (x + y) % 2 == 0 ? c0 : c1;
                    int expectedMod3 = (x + y) % 3 == 0 ? c1 : c0;
                    if (c == expectedChecker) checkerCount++;
                    if (c == expectedMod3) mod3Count++;
                }
            }
            sb.append(String.format("  Body pattern (rows 6-14, cols 1-14, %d px):%n", bodyPixels));
            sb.append(String.format("    Top 2 colors: 0x%08X (%d) and 0x%08X (%d)%n",
                    c0, bodyFreq.get(c0), c1, bodyFreq.get(c1)));
            sb.append(String.format("    Checkerboard (x+y)%%2 match: %d/%d = %.1f%%%n",
                    checkerCount, bodyPixels, checkerCount * 100.0 / bodyPixels));
            sb.append(String.format("    Modulo-3 (x+y)%%3 match:    %d/%d = %.1f%%%n",
                    mod3Count, bodyPixels, mod3Count * 100.0 / bodyPixels));
        }
        sb.append("\n");
    }

    // ── Color distance ───────────────────────────────────────────────────

    private static double colorDistance(int c1, int c2) {
        // Euclidean distance over red, green and blue with alpha ignored, ranging from 0 to about
        // 441.7 (√(3·255²)); for example, channel differences of 3, 4 and 0 give 5.
        int dr = ((c1 >> 16) & 0xFF) - ((c2 >> 16) & 0xFF);
        int dg = ((c1 >> 8) & 0xFF) - ((c2 >> 8) & 0xFF);
        int db = (c1 & 0xFF) - (c2 & 0xFF);
        return Math.sqrt(dr * dr + dg * dg + db * db);
    }

    // ── Diff: Entity vs Procedural ───────────────────────────────────────

    private static void analyzeDiff(StringBuilder sb, String faceName,
                                    BufferedImage entity, BufferedImage proc) {
        sb.append("┌─ Diff: Entity vs Procedural ").append(faceName).append(" ─\n");

        int matchCount = 0;
        double totalDist = 0;
        double maxDist = 0;
        int maxDistX = 0, maxDistY = 0;
        // Per-pixel distances kept for the heatmap and the worst-mismatch list; exact matches stay
        // 0.
        double[][] dists = new double[16][16];

        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                int ec = entity.getRGB(x, y);
                int pc = proc.getRGB(x, y);
                // Equality compares full ARGB ints, so exact matches skip the distance
                // computation.
                if (ec == pc) {
                    matchCount++;
                    dists[y][x] = 0;
                } else {
                    double d = colorDistance(ec, pc);
                    dists[y][x] = d;
                    totalDist += d;
                    // Strict greater-than keeps the first pixel in row-major order when several
                    // share the maximum.
                    if (d > maxDist) { maxDist = d; maxDistX = x; maxDistY = y; }
                }
            }
        }

        int mismatch = 256 - matchCount;
        sb.append(String.format("  Exact match: %d/256 = %.1f%%%n", matchCount, matchCount * 100.0 / 256));
        sb.append(String.format("  Mismatch:    %d/256%n", mismatch));
        // Mean and max are printed only when some pixel differs, which also avoids dividing by
        // zero; the mean divides by the mismatch count, not by 256.
        if (mismatch > 0) {
            sb.append(String.format("  Mean dist:   %.1f%n", totalDist / mismatch));
            sb.append(String.format("  Max dist:    %.1f at (%d,%d)%n", maxDist, maxDistX, maxDistY));
        }

        // Print diff heatmap
        sb.append("\n  Diff map (. = exact match, 1-9 = distance bucket, X = dist>100):\n");
        sb.append("     0123456789ABCDEF\n");
        for (int y = 0; y < 16; y++) {
            sb.append(String.format("  %2d ", y));
            for (int x = 0; x < 16; x++) {
                double d = dists[y][x];
                // Buckets are 10 wide up to 80, then '9' covers 80 up to 100 and 'X' anything from
                // 100 up; for example, distance 25 prints '3' and 85 prints '9'.
                if (d == 0) sb.append('.');
                else if (d < 10) sb.append('1');
                else if (d < 20) sb.append('2');
                else if (d < 30) sb.append('3');
                else if (d < 40) sb.append('4');
                else if (d < 50) sb.append('5');
                else if (d < 60) sb.append('6');
                else if (d < 70) sb.append('7');
                else if (d < 80) sb.append('8');
                else if (d < 100) sb.append('9');
                else sb.append('X');
            }
            sb.append('\n');
        }

        // List worst mismatches
        if (mismatch > 0) {
            sb.append("\n  Worst mismatches (up to 20):\n");
            // Local record that keeps each differing pixel's coordinates and both colors together
            // while sorting by distance.
            record Mismatch(int x, int y, int entityColor, int procColor, double dist) {}
            List<Mismatch> mismatches = new ArrayList<>();
            for (int y = 0; y < 16; y++)
                for (int x = 0; x < 16; x++)
                    if (dists[y][x] > 0)
                        mismatches.add(new Mismatch(x, y, entity.getRGB(x, y), proc.getRGB(x, y), dists[y][x]));
            // Sorts by descending distance; ties keep row-major order because List.sort is stable.
            mismatches.sort((a, b) -> Double.compare(b.dist, a.dist));
            for (int i = 0; i < Math.min(20, mismatches.size()); i++) {
                Mismatch m = mismatches.get(i);
                sb.append(String.format("    (%2d,%2d)  entity=0x%08X  proc=0x%08X  dist=%.1f%n",
                        m.x, m.y, m.entityColor, m.procColor, m.dist));
            }
        }
        sb.append("\n");
    }

    // ── Iron constant mapping ────────────────────────────────────────────

    private static void mapIronConstants(StringBuilder sb, BufferedImage eTop, BufferedImage eSide, BufferedImage eFront) {
        // Build frequency map across all 3 entity faces
        Map<Integer, Integer> allFreq = new LinkedHashMap<>();
        // Pools all three entity faces, 768 pixels, into one count per distinct color.
        for (BufferedImage face : new BufferedImage[]{eTop, eSide, eFront}) {
            for (int y = 0; y < 16; y++)
                for (int x = 0; x < 16; x++)
                    allFreq.merge(face.getRGB(x, y), 1, Integer::sum);
        }

        // Sort by luminance
        List<Map.Entry<Integer, Integer>> sorted = new ArrayList<>(allFreq.entrySet());
        // Brightest first; luminance is recomputed for each comparison rather than stored.
        sorted.sort((a, b) -> Double.compare(luminance(b.getKey()), luminance(a.getKey())));

        sb.append("  All entity colors across 3 faces (sorted by luminance):\n");
        sb.append(String.format("  %-3s %-12s  %-15s  %-6s  %-6s%n", "#", "Hex", "RGB", "Lum", "Count"));
        sb.append("  \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\n");
        for (int i = 0; i < sorted.size(); i++) {
            var e = sorted.get(i);
            int c = e.getKey();
            int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
            sb.append(String.format("  %-3d 0x%08X  (%3d,%3d,%3d)  %5.1f  %5d%n",
                    i, c, r, g, b, luminance(c), e.getValue()));
        }

        sb.append("\n  Suggested constant remapping:\n");
        for (var ic : IRON_CONSTANTS.entrySet()) {
            int closest = 0;
            double bestDist = Double.MAX_VALUE;
            // Same nearest-color search as in the ramp section, but over colors from all three
            // faces combined.
            for (int ec : allFreq.keySet()) {
                double d = colorDistance(ic.getValue(), ec);
                if (d < bestDist) { bestDist = d; closest = ec; }
            }
            // Grades the best distance: below 5 is GOOD, below 15 CLOSE, below 30 DRIFT, otherwise
            // POOR; for example, 12.3 grades CLOSE.
            String recommendation = bestDist < 5 ? "GOOD (< 5)"
                    : bestDist < 15 ? "CLOSE (< 15)"
                    : bestDist < 30 ? "DRIFT (< 30)"
                    : "POOR (>= 30) — consider replacing";
            sb.append(String.format("    %-14s  current=0x%08X  closest=0x%08X  dist=%5.1f  %s%n",
                    ic.getKey(), ic.getValue(), closest, bestDist, recommendation));
        }
        sb.append("\n");
    }

    // ── Export ───────────────────────────────────────────────────────────

    private static void exportPng(BufferedImage img, String name) throws IOException {
        // Writes the image at its own size, then an UPSCALE×UPSCALE copy under the name with the
        // _256 suffix.
        ImageIO.write(img, "PNG", OUT_DIR.resolve(name + ".png").toFile());
        BufferedImage big = new BufferedImage(UPSCALE, UPSCALE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = big.createGraphics();
        // Nearest-neighbour scaling turns each pixel into a solid block instead of blending it
        // with its neighbours.
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g.drawImage(img, 0, 0, UPSCALE, UPSCALE, null);
        g.dispose();
        ImageIO.write(big, "PNG", OUT_DIR.resolve(name + "_256.png").toFile());
    }

    private static void exportDiffPng(BufferedImage entity, BufferedImage proc, String name) throws IOException {
        BufferedImage diff = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        // Largest possible RGB distance, about 441.7, used to scale mismatch intensity.
        double maxPossible = Math.sqrt(255 * 255 * 3);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                int ec = entity.getRGB(x, y);
                int pc = proc.getRGB(x, y);
                if (ec == pc) {
                    // Green: match
                    int brightness = (int) Math.min(255, 80 + luminance(ec) * 0.7);
                    // Shifting by 8 puts the value in the green channel, and the OR with
                    // 0xFF000000 makes the pixel opaque.
                    diff.setRGB(x, y, 0xFF000000 | (brightness << 8));
                } else {
                    // Red tint: mismatch intensity
                    double d = colorDistance(ec, pc);
                    // Mismatches become red, using 60 + d/441.7·400 capped at 255; a distance of
                    // 50 gives about 105, and anything above roughly 215 saturates.
                    int brightness = (int) Math.min(255, 60 + d / maxPossible * 400);
                    diff.setRGB(x, y, 0xFF000000 | (brightness << 16));
                }
            }
        }
        // Goes through exportPng, so each diff image is also written at both sizes.
        exportPng(diff, name);
    }
}
