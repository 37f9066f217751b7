/*
 * Copies each texture named in the list from the block-texture resources folder into docs/images,
 * printing whether it was exported or missing, then builds one PNG that shows all found textures
 * enlarged in a labelled grid. main creates the output folder, copies and counts the files, then
 * hands off to generatePreviewSheet. The sheet is read from the source folder, not from the
 * copies. Both folders are resolved against the working directory, so the program must be run from
 * the project root.
 */
package com.brivalin.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Exports every Digital Chest texture as an individual PNG and renders
 * a preview sheet of all of them.
 *
 * Outputs to ./docs/images/.
 */
public class TextureExporter {

    /**
     * The list order fixes each texture's cell on the preview sheet: index i goes to column i % 4
     * and row i / 4.
     */
    private static final List<String> TEXTURES = List.of(
            "digital_chest",
            "digital_chest_white", "digital_chest_orange", "digital_chest_magenta",
            "digital_chest_light_blue", "digital_chest_yellow", "digital_chest_lime",
            "digital_chest_pink", "digital_chest_gray", "digital_chest_light_gray",
            "digital_chest_cyan", "digital_chest_purple", "digital_chest_blue",
            "digital_chest_brown", "digital_chest_green", "digital_chest_red",
            "digital_chest_black",
            "iron_chest", "gold_chest", "diamond_chest"
    );

    public static void main(String[] args) throws IOException {
        Path sourceDir = Paths.get("src/main/resources/assets/brivalin/textures/block");
        Path destDir = Paths.get("docs/images");
        // createDirectories does not fail if the folder already exists, and the copies below need
        // it to be there.
        Files.createDirectories(destDir);

        int count = 0;
        for (String name : TEXTURES) {
            Path src = sourceDir.resolve(name + ".png");
            Path dst = destDir.resolve(name + ".png");
            // A missing source is reported and skipped, so count only includes files that were
            // actually copied.
            if (Files.exists(src)) {
                Files.copy(src, dst, StandardCopyOption.REPLACE_EXISTING);
                System.out.println("  Exported: " + dst);
                count++;
            } else {
                System.out.println("  MISSING:  " + src);
            }
        }

        generatePreviewSheet(sourceDir, destDir);
        System.out.println("\nDone — exported " + count + "/" + TEXTURES.size() + " textures to " + destDir.toAbsolutePath());
    }

    private static void generatePreviewSheet(Path sourceDir, Path destDir) throws IOException {
        int SCALE = 8;
        int COLS = 4;
        // Ceiling division: 20 entries over 4 columns gives 5 rows, and 21 entries would give 6.
        int ROWS = (TEXTURES.size() + COLS - 1) / COLS;
        // A 16-pixel texture scaled 8 times gives a 128-pixel tile; drawImage stretches any source
        // size to this tile.
        int TILE = 16 * SCALE;
        int PAD = 6;

        // With 4 columns, 5 rows and PAD 6, the sheet is 4*128+5*6 = 542 wide and 5*128+6*6+20 =
        // 696 tall; the extra 20 is the title band.
        int totalW = COLS * TILE + (COLS + 1) * PAD;
        int totalH = ROWS * TILE + (ROWS + 1) * PAD + 20;

        BufferedImage sheet = new BufferedImage(totalW, totalH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = sheet.createGraphics();
        // Nearest-neighbour sampling keeps the pixel art sharp at 8x instead of blurring it.
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g.setColor(new Color(0x1A1A1A));
        g.fillRect(0, 0, totalW, totalH);
        g.setColor(Color.WHITE);
        g.setFont(new Font("Monospaced", Font.BOLD, 12));
        g.drawString("Digital Chest — All Textures", PAD, 14);
        g.setFont(new Font("Monospaced", Font.PLAIN, 9));

        for (int i = 0; i < TEXTURES.size(); i++) {
            Path src = sourceDir.resolve(TEXTURES.get(i) + ".png");
            // A missing texture leaves its cell empty rather than shifting the later textures
            // along.
            if (!Files.exists(src)) continue;

            BufferedImage tex = ImageIO.read(src.toFile());
            int col = i % COLS;
            int row = i / COLS;
            int x = PAD + col * (TILE + PAD);
            // Rows start at 26, which is the 20-pixel title band plus PAD. For example, i = 5
            // gives col 1 and row 1, so x = 6+134 = 140 and y = 26+134 = 160.
            int y = 26 + row * (TILE + PAD);

            g.drawImage(tex, x, y, TILE, TILE, null);

            // The order of the two replaces matters: "digital_chest_red" becomes "red" and the
            // bare "digital_chest" becomes "default". Swapping them would turn "digital_chest_red"
            // into "default_red". Names without the prefix, such as "iron_chest", pass through
            // unchanged.
            String label = TEXTURES.get(i)
                    .replace("digital_chest_", "")
                    .replace("digital_chest", "default");
            g.setColor(new Color(0xAAAAAA));
            g.drawString(label, x, y + TILE + PAD - 1);
        }
        g.dispose();

        Path out = destDir.resolve("all_textures_preview.png");
        ImageIO.write(sheet, "PNG", out.toFile());
        System.out.println("  Preview:  " + out);
    }
}
