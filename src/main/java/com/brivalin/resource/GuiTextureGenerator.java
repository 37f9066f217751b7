/*
 * Draws GUI background textures for the storage chest, crafting and furnace screens and returns
 * each one as PNG bytes. Each public builder makes a transparent 256×256 ARGB canvas, paints a
 * 176×222 layout into its top-left corner and encodes it with ImageIO. All three share the same
 * steps: main panel, title bar, slot grids, dividers, corner dots and outer glow. Later fills
 * paint over earlier ones, so the order of calls decides what shows on top. Colours come either
 * from the fixed constants or, for the chest, from one accent colour scaled by scaleColor and
 * withAlpha.
 */
package com.brivalin.resource;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * 为 GUI 界面生成 Sci-Fi 风格的纹理 PNG。
 * <p>
 * 每个公共方法返回一个 PNG 字节数组。
 */
public final class GuiTextureGenerator {
    private GuiTextureGenerator() {
    }

    /**
     * The canvas is larger than the GUI, so pixels outside 176×222 stay fully transparent.
     */
    private static final int CANVAS = 256;
    private static final int GUI_W = 176;
    private static final int GUI_H = 222;
    /**
     * A slot cell is 18 pixels including its one-pixel outline, with a 16-pixel fill inside, so
     * cells sit side by side with no gap.
     */
    private static final int SLOT_SIZE = 18;
    private static final int SLOT_INNER = 16;
    private static final int SLOT_ORIGIN_X = 7;
    /**
     * Grid origin: 9 columns span x 7 to 168 (7 + 9×18 − 1).
     */
    private static final int SLOT_ORIGIN_Y = 17;
    private static final int CONTAINER_ROWS = 6;
    private static final int CONTAINER_COLS = 9;
    /**
     * Three 18-pixel rows end at y 192, leaving a 4-pixel gap before the hotbar at 196, which ends
     * at 213, inside the 222-pixel height.
     */
    private static final int PLAYER_INV_Y = 138;
    private static final int PLAYER_INV_ROWS = 3;
    private static final int HOTBAR_Y = 196;

    private static final int TRANSPARENT = 0x00000000;
    /**
     * All colours are 0xAARRGGBB and are passed to Color with hasalpha true; the top byte is the
     * alpha.
     */
    private static final int BG_DARK = 0xE0101018;
    private static final int BG_PANEL = 0xE0181822;
    private static final int BG_SLOT = 0xC0101016;
    private static final int BORDER_OUTER = 0xFF00CCCC;
    private static final int BORDER_INNER = 0xFF004444;
    private static final int GLOW_CYAN = 0x3000DDDD;
    private static final int SLOT_BORDER = 0xFF003838;
    private static final int ACCENT_LINE = 0xFF00AAAA;
    private static final int CORNER_DOT = 0xFF00FFFF;
    private static final int TITLE_BG = 0xE0001A1A;
    private static final int TITLE_ACCENT = 0xFF006666;
    private static final int DIVIDER_LINE = 0xFF004040;
    private static final int CRAFT_ZONE_BG = 0xD0141420;
    private static final int CRAFT_ACCENT = 0xFF00CC66;
    private static final int RESULT_GLOW = 0x3000FF88;
    private static final int ARROW_COLOR = 0xFF00DDAA;

    /**
     * Orange counterparts of the cyan border, glow and accent constants, used only by the furnace
     * texture.
     */
    private static final int F_BORDER_OUTER = 0xFFCC6600;
    private static final int F_BORDER_INNER = 0xFF553300;
    private static final int F_GLOW = 0x30FF6600;
    private static final int F_SLOT_BORDER = 0xFF443300;
    private static final int F_TITLE_ACCENT = 0xFF664400;
    private static final int F_CORNER_DOT = 0xFFFF8800;
    private static final int F_ACCENT_LINE = 0xFFAA5500;

    /**
     * Low-alpha tints that mark furnace zones over the slots, with a matching solid divider colour
     * for each.
     */
    private static final int ZONE_FURNACE = 0xD01A1410;
    private static final int ZONE_FIRE = 0x30FF4400;
    private static final int ZONE_SMELT = 0x1800CCCC;
    private static final int ZONE_FUEL = 0x18CC6600;
    private static final int ZONE_EXPORT = 0x1800CC66;
    private static final int DIV_SMELT = 0xFF00AAAA;
    private static final int DIV_FUEL = 0xFFCC6600;
    private static final int DIV_EXPORT = 0xFF00CC66;

    /**
     * 生成数码箱库存 GUI 背景（默认 Cyan 强调色）。
     */
    public static byte[] chestGuiBackground() {
        // Uses the same cyan value that CORNER_DOT holds.
        return chestGuiBackground(0xFF00FFFF);
    }

    /**
     * 根据强调色生成数码箱库存 GUI 背景。
     * <p>
     * 其余辅助颜色均由 {@code accentArgb} 按比例导出。
     *
     * @param accentArgb 强调色（0xAARRGGBB 格式）
     */
    public static byte[] chestGuiBackground(int accentArgb) {
        // Each derived colour keeps the accent's hue at a lower brightness; for 0xFF00FFFF, 0.80
        // gives 0xFF00CCCC.
        int borderOuter = scaleColor(accentArgb, 0.80f);
        int borderInner = scaleColor(accentArgb, 0.27f);
        // With the cyan default, scaling by 0.87 gives 0xFF00DEDE, and withAlpha turns it into the
        // translucent 0x3000DEDE.
        int glowTint = withAlpha(scaleColor(accentArgb, 0.87f), 0x30);
        int slotBorder = scaleColor(accentArgb, 0.22f);
        int accentLine = scaleColor(accentArgb, 0.67f);
        int cornerDot = accentArgb;
        int titleAccent = scaleColor(accentArgb, 0.40f);
        int btnBorder = scaleColor(accentArgb, 0.50f);
        int btnGlow = withAlpha(accentArgb, 0x20);

        BufferedImage img = createCanvas();
        Graphics2D g = img.createGraphics();
        // Antialiasing is off so one-pixel lines and rectangles land on exact pixels without
        // blended edges.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

        drawMainPanel(g, borderOuter, borderInner, glowTint);
        drawTitleBar(g, titleAccent);
        // Only 5 container rows are drawn because the sixth row is drawn separately as the button
        // row below.
        drawSlotGrid(g, SLOT_ORIGIN_X, SLOT_ORIGIN_Y, 5, CONTAINER_COLS, slotBorder);

        // The separator sits on the last pixel row of the fifth slot row: 17 + 5×18 − 1 = 106.
        int sepY = SLOT_ORIGIN_Y + 5 * SLOT_SIZE - 1;
        drawHLine(g, accentLine, SLOT_ORIGIN_X, SLOT_ORIGIN_X + CONTAINER_COLS * SLOT_SIZE - 1, sepY);

        // The button row starts at 107, and its tint is filled before its slot outlines so the
        // outlines stay on top.
        int btnRowY = sepY + 1;
        g.setColor(new Color(btnGlow, true));
        g.fillRect(SLOT_ORIGIN_X, btnRowY, CONTAINER_COLS * SLOT_SIZE, SLOT_SIZE);
        drawSlotGrid(g, SLOT_ORIGIN_X, btnRowY, 1, CONTAINER_COLS, btnBorder);

        // Divider lines at y 129 and 130, nine pixels above the player inventory and spanning the
        // inner panel from x 4 to 171.
        int dividerY = PLAYER_INV_Y - 9;
        drawHLine(g, accentLine, 4, 171, dividerY);
        drawHLine(g, borderInner, 4, 171, dividerY + 1);
        drawSlotGrid(g, SLOT_ORIGIN_X, PLAYER_INV_Y, PLAYER_INV_ROWS, CONTAINER_COLS, slotBorder);
        drawSlotGrid(g, SLOT_ORIGIN_X, HOTBAR_Y, 1, CONTAINER_COLS, slotBorder);
        // Corner dots and the outer glow come last so nothing drawn earlier covers them.
        drawCornerAccents(g, cornerDot);
        drawOuterGlow(g, accentArgb);
        g.dispose();
        return toPng(img);
    }

    /**
     * 生成虚拟合成界面背景。
     */
    public static byte[] craftingGuiBackground() {
        BufferedImage img = createCanvas();
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

        drawMainPanel(g);
        drawTitleBar(g);

        // The green-outlined crafting zone covers x 6–61 and y 16–71; the slot grid drawn later
        // paints over it.
        int craftX = 6;
        int craftY = 16;
        int craftW = 56;
        int craftH = 56;
        g.setColor(new Color(CRAFT_ZONE_BG, true));
        g.fillRect(craftX, craftY, craftW, craftH);
        drawRect(g, CRAFT_ACCENT, craftX, craftY, craftW, craftH);

        int arrowX = 82;
        int arrowY = 41;
        g.setColor(new Color(ARROW_COLOR, true));
        // Arrow shaft 8 pixels long and 3 high at y 43–45, starting at x 82.
        for (int i = 0; i < 8; i++) {
            g.fillRect(arrowX + i, arrowY + 2, 1, 3);
        }
        // The head is three columns of height 7, 5 and 3 centred on the shaft, which makes a
        // right-pointing triangle at x 87–89.
        g.fillRect(arrowX + 5, arrowY, 1, 7);
        g.fillRect(arrowX + 6, arrowY + 1, 1, 5);
        g.fillRect(arrowX + 7, arrowY + 2, 1, 3);

        // The result box spans 113–134 by 33–54 and is filled with translucent green before its
        // outline is drawn.
        int resultX = 113;
        int resultY = 33;
        int resultW = 22;
        int resultH = 22;
        g.setColor(new Color(RESULT_GLOW, true));
        g.fillRect(resultX, resultY, resultW, resultH);
        drawRect(g, CRAFT_ACCENT, resultX, resultY, resultW, resultH);

        drawSlotGrid(g, SLOT_ORIGIN_X, SLOT_ORIGIN_Y, CONTAINER_ROWS, CONTAINER_COLS, SLOT_BORDER);

        int dividerY = PLAYER_INV_Y - 9;
        drawHLine(g, ACCENT_LINE, 4, 171, dividerY);
        drawHLine(g, BORDER_INNER, 4, 171, dividerY + 1);
        drawSlotGrid(g, SLOT_ORIGIN_X, PLAYER_INV_Y, PLAYER_INV_ROWS, CONTAINER_COLS, SLOT_BORDER);
        drawSlotGrid(g, SLOT_ORIGIN_X, HOTBAR_Y, 1, CONTAINER_COLS, SLOT_BORDER);
        drawCornerAccents(g);
        drawOuterGlow(g);
        g.dispose();
        return toPng(img);
    }

    /**
     * 生成量子熔炉界面背景。
     */
    public static byte[] quantumFurnaceBg() {
        BufferedImage img = createCanvas();
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

        drawMainPanel(g, F_BORDER_OUTER, F_BORDER_INNER, F_GLOW);
        drawTitleBar(g, F_TITLE_ACCENT);

        // The furnace area is x 58–117 and y 14–55, drawn before the slot grid, which paints over
        // the part that overlaps.
        int pzX = 58;
        int pzY = 14;
        int pzW = 60;
        int pzH = 42;
        g.setColor(new Color(ZONE_FURNACE, true));
        g.fillRect(pzX, pzY, pzW, pzH);
        drawRect(g, F_BORDER_OUTER, pzX, pzY, pzW, pzH);

        // The fire tint starts one pixel up and to the left of (79, 35) and covers x 78–97.
        int burnX = 79;
        int burnY = 35;
        g.setColor(new Color(ZONE_FIRE, true));
        g.fillRect(burnX - 1, burnY - 1, 20, 20);
        // Two 3×3 marks at x 77–79 and 95–97, y 25–27, at the ends of the fire tint's width.
        int arrowBaseY = 26;
        g.setColor(new Color(0xFFFFAA00, true));
        for (int px = 77; px < 80; px++) {
            g.fillRect(px, arrowBaseY - 1, 1, 3);
        }
        for (int px = 95; px < 98; px++) {
            g.fillRect(px, arrowBaseY - 1, 1, 3);
        }

        int fuelPX = 131;
        int fuelPY = 15;
        g.setColor(new Color(0x20FF6600, true));
        g.fillRect(fuelPX, fuelPY, 22, 22);
        drawRect(g, 0xFF885500, fuelPX, fuelPY, 22, 22);

        drawSlotGrid(g, SLOT_ORIGIN_X, SLOT_ORIGIN_Y, CONTAINER_ROWS, CONTAINER_COLS, F_SLOT_BORDER);

        // Third slot row: 17 + 2×18 = 53; the next rows follow at 71 and 89.
        int row2Y = SLOT_ORIGIN_Y + 2 * SLOT_SIZE;
        g.setColor(new Color(ZONE_SMELT, true));
        g.fillRect(SLOT_ORIGIN_X, row2Y, CONTAINER_COLS * SLOT_SIZE, SLOT_SIZE);
        // The divider at row2Y − 1 = 52 overwrites the bottom outline of the slot row above, which
        // spans 35–52.
        drawHLine(g, DIV_SMELT, SLOT_ORIGIN_X, SLOT_ORIGIN_X + CONTAINER_COLS * SLOT_SIZE - 1, row2Y - 1);

        int row3Y = row2Y + SLOT_SIZE;
        g.setColor(new Color(ZONE_FUEL, true));
        g.fillRect(SLOT_ORIGIN_X, row3Y, CONTAINER_COLS * SLOT_SIZE, SLOT_SIZE);
        drawHLine(g, DIV_FUEL, SLOT_ORIGIN_X, SLOT_ORIGIN_X + CONTAINER_COLS * SLOT_SIZE - 1, row3Y - 1);

        int row4Y = row3Y + SLOT_SIZE;
        g.setColor(new Color(ZONE_EXPORT, true));
        g.fillRect(SLOT_ORIGIN_X, row4Y, CONTAINER_COLS * SLOT_SIZE, SLOT_SIZE);
        drawHLine(g, DIV_EXPORT, SLOT_ORIGIN_X, SLOT_ORIGIN_X + CONTAINER_COLS * SLOT_SIZE - 1, row4Y - 1);

        // Comes out at 106, the same separator position as in the chest texture.
        int sepY = row4Y + SLOT_SIZE - 1;
        drawHLine(g, F_ACCENT_LINE, SLOT_ORIGIN_X, SLOT_ORIGIN_X + CONTAINER_COLS * SLOT_SIZE - 1, sepY);

        // The button row gets only a tint here, with no slot outlines.
        int btnRowY = sepY + 1;
        g.setColor(new Color(0x20FF6600, true));
        g.fillRect(SLOT_ORIGIN_X, btnRowY, CONTAINER_COLS * SLOT_SIZE, SLOT_SIZE);

        int dividerY = PLAYER_INV_Y - 9;
        drawHLine(g, F_ACCENT_LINE, 4, 171, dividerY);
        drawHLine(g, F_BORDER_INNER, 4, 171, dividerY + 1);
        drawSlotGrid(g, SLOT_ORIGIN_X, PLAYER_INV_Y, PLAYER_INV_ROWS, CONTAINER_COLS, F_SLOT_BORDER);
        drawSlotGrid(g, SLOT_ORIGIN_X, HOTBAR_Y, 1, CONTAINER_COLS, F_SLOT_BORDER);
        drawCornerAccents(g, F_CORNER_DOT);
        drawOuterGlow(g, 0xFFFF6600);
        g.dispose();
        return toPng(img);
    }

    // ═══════════════════════════════════════════════════════════════
    // 以下是绘制工具
    // ═══════════════════════════════════════════════════════════════

    private static BufferedImage createCanvas() {
        // A new TYPE_INT_ARGB image starts with every pixel at zero, which is fully transparent.
        return new BufferedImage(CANVAS, CANVAS, BufferedImage.TYPE_INT_ARGB);
    }

    private static void drawMainPanel(Graphics2D g) {
        drawMainPanel(g, BORDER_OUTER, BORDER_INNER, GLOW_CYAN);
    }

    /**
     * Three nested fills, each inset by two more pixels, then outlines at insets 1 and 3; the
     * outlines go last so the fills do not hide them.
     */
    private static void drawMainPanel(Graphics2D g, int borderOuter, int borderInner, int glowColor) {
        g.setColor(new Color(glowColor, true));
        g.fillRect(0, 0, GUI_W, GUI_H);
        g.setColor(new Color(BG_DARK, true));
        g.fillRect(2, 2, GUI_W - 4, GUI_H - 4);
        g.setColor(new Color(BG_PANEL, true));
        g.fillRect(4, 4, GUI_W - 8, GUI_H - 8);
        // Thanks to drawRect's width adjustment, this outline covers x 1–174 and y 1–220.
        drawRect(g, borderOuter, 1, 1, GUI_W - 2, GUI_H - 2);
        drawRect(g, borderInner, 3, 3, GUI_W - 6, GUI_H - 6);
    }

    private static void drawTitleBar(Graphics2D g) {
        drawTitleBar(g, TITLE_ACCENT);
    }

    /**
     * A 13-pixel band from y 4 to 16, with the accent line at 17; slot outlines drawn later at y
     * 17 paint over parts of that line.
     */
    private static void drawTitleBar(Graphics2D g, int titleAccent) {
        g.setColor(new Color(TITLE_BG, true));
        g.fillRect(4, 4, GUI_W - 8, 13);
        drawHLine(g, titleAccent, 4, 171, 17);
    }

    private static void drawSlotGrid(Graphics2D g, int originX, int originY, int rows, int cols, int borderColor) {
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                int x = originX + col * SLOT_SIZE;
                int y = originY + row * SLOT_SIZE;
                g.setColor(new Color(BG_SLOT, true));
                // The inner fill is offset by one pixel so it sits inside the outline: the cell at
                // (7, 17) is filled over 8–23 and outlined over 7–24.
                g.fillRect(x + 1, y + 1, SLOT_INNER, SLOT_INNER);
                drawRect(g, borderColor, x, y, SLOT_SIZE, SLOT_SIZE);
            }
        }
    }

    private static void drawCornerAccents(Graphics2D g) {
        drawCornerAccents(g, CORNER_DOT);
    }

    /**
     * 2×2 dots on the outer border ring at each corner: x 1 and 173, y 1 and 219.
     */
    private static void drawCornerAccents(Graphics2D g, int cornerDot) {
        g.setColor(new Color(cornerDot, true));
        g.fillRect(1, 1, 2, 2);
        g.fillRect(GUI_W - 3, 1, 2, 2);
        g.fillRect(1, GUI_H - 3, 2, 2);
        g.fillRect(GUI_W - 3, GUI_H - 3, 2, 2);
    }

    private static void drawOuterGlow(Graphics2D g) {
        drawOuterGlow(g, 0xFF00DDDD);
    }

    /**
     * Only the RGB of the accent is kept, and alpha is fixed at 24, so the input's alpha byte has
     * no effect.
     */
    private static void drawOuterGlow(Graphics2D g, int accentArgb) {
        int red = (accentArgb >> 16) & 0xFF;
        int green = (accentArgb >> 8) & 0xFF;
        int blue = accentArgb & 0xFF;
        Color glowColor = new Color(red, green, blue, 24);
        g.setColor(glowColor);
        // A faint one-pixel ring on the outermost edge, 0–175 by 0–221, blended over the glow fill
        // from drawMainPanel.
        g.drawRect(0, 0, GUI_W - 1, GUI_H - 1);
    }

    private static void drawRect(Graphics2D g, int argb, int x, int y, int w, int h) {
        g.setColor(new Color(argb, true));
        // Graphics.drawRect covers w+1 by h+1 pixels, so w−1 and h−1 make the outline exactly w by
        // h.
        g.drawRect(x, y, w - 1, h - 1);
    }

    private static void drawHLine(Graphics2D g, int argb, int x1, int x2, int y) {
        g.setColor(new Color(argb, true));
        g.drawLine(x1, y, x2, y);
    }

    /**
     * 按系数缩放 ARGB 颜色的 RGB 各通道，结果完全不透明。
     */
    static int scaleColor(int argb, float factor) {
        // Each channel is scaled, rounded and capped at 255, so factors above 1 cannot overflow
        // into the next channel; for example, 0x80 × 2.5 = 320 is capped to 255.
        int red = Math.min(255, Math.round(((argb >> 16) & 0xFF) * factor));
        int green = Math.min(255, Math.round(((argb >> 8) & 0xFF) * factor));
        int blue = Math.min(255, Math.round((argb & 0xFF) * factor));
        return (0xFF << 24) | (red << 16) | (green << 8) | blue;
    }

    /**
     * 替换 ARGB 颜色的 Alpha 通道值。
     */
    static int withAlpha(int argb, int alpha) {
        // Keeps the low 24 RGB bits and puts alpha in the top byte: withAlpha(0xFF00FFFF, 0x20)
        // gives 0x2000FFFF.
        return (alpha << 24) | (argb & 0x00FFFFFF);
    }

    private static byte[] toPng(BufferedImage img) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(img, "PNG", baos);
            return baos.toByteArray();
        } catch (IOException e) {
            // The checked IOException from ImageIO.write is rethrown unchecked, so the public
            // builders declare no exceptions.
            throw new RuntimeException("Failed to encode GUI PNG", e);
        }
    }
}
