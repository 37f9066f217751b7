/*
 * Builds 16×16 block and item textures, plus one 128×128 book image, as PNG byte arrays: metal
 * chest tiers, an accent-colored chest, a hopper, a furnace, a guide book and two keys with tint
 * layers. Every byte[] result comes from a freshly created ARGB image. That image is painted from
 * fixed palette constants through the drawing and color-mixing helpers at the bottom, then encoded
 * by toPng, so calls share no mutable state and can run in any order. Iron faces come either from
 * hard-coded pixel grids or from strips cut out of a bundled entity texture, a choice made once at
 * class load. Gold and diamond reuse the iron image and shift its hue with tintMetalFromIron, and
 * resource or encoding failures surface as unchecked RuntimeExceptions.
 */
package com.brivalin.resource;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import net.minecraft.class_1767;

/**
 * Generates block and item textures as PNG bytes, either procedurally or by
 * cutting faces out of the bundled entity chest textures.
 */
public final class ChestTextureGenerator {

	/**
	 * Every member is static, and the private constructor keeps callers from creating an instance.
	 */
	private ChestTextureGenerator() {
	}

	// ── Procedural (pixel-art) metal chests ──

	/**
	 * If true, metal chests are drawn procedurally. If false (system property
	 * brivalin.useEntityMetalChestTextures set), their faces are cut from the
	 * bundled entity chest textures.
	 */
	private static final boolean USE_PROCEDURAL_METAL_CHESTS = !Boolean.getBoolean("brivalin.useEntityMetalChestTextures");

	/**
	 * Tint colors applied to the iron textures to derive the gold and diamond tiers.
	 */
	private static final int METAL_GOLD_TINT = 0xFFE3BF4D;
	/**
	 * Only the hue and saturation of these tints reach the output; tintMetalFromIron keeps each
	 * pixel's own brightness, so the tint's brightness plays no part.
	 */
	private static final int METAL_DIAMOND_TINT = 0xFF69D2E3;

	// ── Iron chest base palette ──
	private static final int IRON_WHITE = 0xFFFFFFFF;
	private static final int IRON_BRIGHT = 0xFFD8D8D8;
	private static final int IRON_BORDER = 0xFFC9C9C9;
	private static final int IRON_TRIM = 0xFFA8A8A8;
	private static final int IRON_MID = 0xFF828282;
	private static final int IRON_GREY = 0xFF727272;
	private static final int IRON_SHADOW = 0xFF5E5E5E;
	private static final int IRON_SEAM = 0xFF353535;

	/**
	 * Saturated browns for the iron body. The greys above have zero saturation, which
	 * tintMetalFromIron skips, so only these shades and the IRON_TOP_* ones change hue for gold
	 * and diamond; IRON_BODY has channels (143, 105, 29), saturation (143−29)/143 ≈ 0.80, well
	 * above the 0.08 cutoff.
	 */
	private static final int IRON_BODY_HI = 0xFFAB792D;
	private static final int IRON_BODY_LIT = 0xFFA76E1F;
	private static final int IRON_BODY = 0xFF8F691D;
	private static final int IRON_BODY_DK = 0xFF8E6126;
	private static final int IRON_BODY_LO = 0xFF775920;
	private static final int IRON_BODY_DEP = 0xFF654D29;

	/**
	 * Used only by buildProceduralIronTop for the lid interior; being saturated too, these are
	 * recolored for the gold and diamond tops.
	 */
	private static final int IRON_TOP_FRAME = 0xFF6C511D;
	private static final int IRON_TOP_MED = 0xFF855C27;
	private static final int IRON_TOP_BASE = 0xFF482C00;
	private static final int IRON_TOP_DK = 0xFF432700;
	private static final int IRON_TOP_DEEP = 0xFF392600;

	// Digital chest palette
	private static final int DIGITAL_BASE = 0xFF303038;
	private static final int DIGITAL_LIGHT = 0xFF404048;
	private static final int DIGITAL_DARK = 0xFF202028;
	private static final int DIGITAL_EDGE = 0xFF181820;
	private static final int DIGITAL_TRIM = 0xFF282830;
	/**
	 * Of the DIGITAL_* values, DIGITAL_LATCH, DIGITAL_GLOW and DIGITAL_DARK paint the guide book
	 * cover, and DIGITAL_GLOW also sets one fixed pixel on the digital chest side.
	 */
	private static final int DIGITAL_LATCH = 0xFF50D050;
	private static final int DIGITAL_GLOW = 0xFF40C040;
	private static final int DIGITAL_SCREEN = 0xFF183018;
	private static final int DIGITAL_BRIGHT = 0xFF505058;
	private static final int DIGITAL_PANEL = 0xFF383840;
	private static final int DIGITAL_SCAN = 0xFF1E1E2A;
	private static final int DIGITAL_TRACE = 0xFF363650;

	/**
	 * DG_* colors fill the same grid positions as the iron greys in the digital faces: DG_HILITE
	 * takes IRON_WHITE's places, DG_RIVET takes IRON_TRIM's, and the rest pair up name for name
	 * (DG_BRIGHT with IRON_BRIGHT, DG_SEAM with IRON_SEAM and so on).
	 */
	private static final int DG_HILITE = 0xFF606068;
	private static final int DG_BRIGHT = 0xFF505058;
	private static final int DG_BORDER = 0xFF404048;
	private static final int DG_RIVET = 0xFF363640;
	private static final int DG_MID = 0xFF303038;
	private static final int DG_GREY = 0xFF282830;
	private static final int DG_SHADOW = 0xFF202028;
	private static final int DG_SEAM = 0xFF101018;

	/**
	 * Panel shades occupying the IRON_BODY_* slots, DG_PNL_HI for IRON_BODY_HI down to DG_PNL_DEP
	 * for IRON_BODY_DEP.
	 */
	private static final int DG_PNL_HI = 0xFF484858;
	private static final int DG_PNL_LIT = 0xFF404050;
	private static final int DG_PNL = 0xFF383848;
	private static final int DG_PNL_DK = 0xFF303040;
	private static final int DG_PNL_LO = 0xFF282838;
	private static final int DG_PNL_DEP = 0xFF202030;

	/**
	 * Lid interior shades for digitalTop, in the slots the IRON_TOP_* colors take in the iron top
	 * grid.
	 */
	private static final int DG_TOP_FR = 0xFF242434;
	private static final int DG_TOP_MD = 0xFF2C2C3C;
	private static final int DG_TOP_BS = 0xFF181828;
	private static final int DG_TOP_DK = 0xFF141424;
	private static final int DG_TOP_DP = 0xFF101020;

	// Default accent for the digital chest textures
	private static final int DIGITAL_DEFAULT_ACCENT = 0xFFE0E0E8;

	/**
	 * Quantum hopper palette; HOPPER_ABYSS, HOPPER_VOID and HOPPER_ENDER build the dark funnel
	 * centers through lerpColor, while the lighter shades form frames, plates and rivets.
	 */
	private static final int HOPPER_BASE = 0xFF7A7A82;
	private static final int HOPPER_LIGHT = 0xFF9898A0;
	private static final int HOPPER_DARK = 0xFF585860;
	private static final int HOPPER_EDGE = 0xFF404048;
	private static final int HOPPER_RIVET = 0xFFA0A0A8;
	private static final int HOPPER_STEEL = 0xFF6A6A78;
	private static final int HOPPER_PLATE = 0xFF888898;
	private static final int HOPPER_VOID = 0xFF14141C;
	private static final int HOPPER_ABYSS = 0xFF060610;
	private static final int HOPPER_ENDER = 0xFF404060;
	private static final int HOPPER_FROST = 0xFFB0B0C0;
	/**
	 * Default accent passed by the four quantumHopper*Default methods.
	 */
	private static final int QUANTUM_WHITE = 0xFFE8E8F0;

	/**
	 * Quantum furnace palette. QF_EMBER, QF_FLAME and QF_HEAT appear only in the lit front; the
	 * idle faces use the caller's accent in those spots.
	 */
	private static final int QF_BASE = 0xFF353540;
	private static final int QF_PLATE = 0xFF454550;
	private static final int QF_LIGHT = 0xFF5A5A66;
	private static final int QF_DARK = 0xFF24242E;
	private static final int QF_EDGE = 0xFF17171F;
	private static final int QF_APERTURE = 0xFF0B0B12;
	private static final int QF_GLASS = 0xFF101828;
	private static final int QF_COAL = 0xFF1A1A22;
	private static final int QF_EMBER = 0xFFFFA33A;
	private static final int QF_FLAME = 0xFFFF6C1E;
	private static final int QF_HEAT = 0xFFFFD47A;
	/**
	 * Default accent for the quantumFurnace*Default methods; it holds the same value as
	 * QUANTUM_WHITE.
	 */
	private static final int QF_DEFAULT_ACCENT = 0xFFE8E8F0;

	/**
	 * Guide book colors, read only by generateGuideBookTexture; spine, cover and page shades each
	 * come in dark, base and light steps.
	 */
	private static final int BOOK_SPINE = 0xFF282830;
	private static final int BOOK_SPINE_DK = 0xFF181820;
	private static final int BOOK_SPINE_LT = 0xFF383840;
	private static final int BOOK_COVER = 0xFF303038;
	private static final int BOOK_COVER_DK = 0xFF202028;
	private static final int BOOK_COVER_LT = 0xFF404048;
	private static final int BOOK_PAGES = 0xFFC8C8C0;
	private static final int BOOK_PAGES_DK = 0xFFA0A098;
	private static final int BOOK_PAGES_LT = 0xFFE0E0D8;
	private static final int BOOK_STITCH = 0xFF484850;

	// Key palette (icon metal)
	private static final int KEY_BODY = 0xFFD8D8E0;
	/**
	 * Metal shades shared by both key icons; each key adds its own accent constants below on a few
	 * pixels.
	 */
	private static final int KEY_BRIGHT = 0xFFF0F0F8;
	private static final int KEY_MID = 0xFFB8B8C0;
	private static final int KEY_DARK = 0xFF909098;
	private static final int KEY_DEEP = 0xFF606068;
	private static final int KEY_EDGE = 0xFF484850;
	private static final int KEY_VOID = 0xFF303038;

	// Digital key accent palette
	private static final int DKEY_ACCENT = 0xFF70E8B0;
	/**
	 * Used together with DKEY_ACCENT on the digital key and its tint layer as the darker half of a
	 * two-tone accent.
	 */
	private static final int DKEY_ACCENT_DK = 0xFF40B880;

	// Quantum key accent palette
	private static final int QKEY_ACCENT = 0xFFC080F0;
	/**
	 * Quantum key accents; QKEY_VOID fills the bow hole where the digital key uses KEY_VOID, and
	 * QKEY_SHIMMER marks the brightest glint pixels.
	 */
	private static final int QKEY_ACCENT_DK = 0xFF9050C0;
	private static final int QKEY_SHIMMER = 0xFFE0C0FF;
	private static final int QKEY_VOID = 0xFF281838;

	/**
	 * Paints the procedural iron lid from a fixed grid and returns it unencoded, so the gold and
	 * diamond paths can tint it before toPng. Each call builds a new image, so tinting one result
	 * never alters another.
	 */
	static BufferedImage buildProceduralIronTop() {
		BufferedImage img = create();
		int BODY_DP = IRON_TOP_DEEP;
		int BODY_DK = IRON_TOP_DK;
		int BODY_BA = IRON_TOP_BASE;
		int BODY_FR = IRON_TOP_FRAME;
		int BODY_ME = IRON_TOP_MED;
		int BO = IRON_BORDER;
		int TR = IRON_TRIM;
		int MI = IRON_MID;
		int SH = IRON_SHADOW;
		// Indexed [row][column]: px[0] is the top row and px[y][x] lands at pixel (x, y). Each row
		// needs 16 entries; a shorter one makes the copy loop throw. The grey ring (BO, TR, MI,
		// SH) keeps its color under tinting, while the BODY_* interior is recolored.
		int[][] px = {
				{ BO, TR, BO, BO, BO, TR, TR, BO, TR, TR, TR, TR, TR, TR, BO, BO },
				{ TR, TR, BODY_FR, BODY_FR, BODY_FR, BODY_ME, BODY_ME, BODY_FR, BODY_ME, BODY_ME, BODY_FR, BODY_ME, BODY_ME, BODY_ME, TR, TR },
				{ TR, BODY_ME, BODY_BA, BODY_BA, BODY_BA, BODY_DP, BODY_BA, BODY_DP, BODY_DP, BODY_DP, BODY_DP, BODY_DP, BODY_DP, BODY_DK, BODY_ME, TR },
				{ BO, BODY_ME, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_ME, BO },
				{ BO, BODY_ME, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_ME, BO },
				{ BO, BODY_ME, BODY_DK, BODY_BA, BODY_BA, BODY_BA, BODY_DP, BODY_DP, BODY_DP, BODY_DP, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_ME, BO },
				{ TR, BODY_FR, BODY_DP, BODY_DP, BODY_DP, BODY_BA, BODY_DK, BODY_DK, BODY_DP, BODY_DP, BODY_DP, BODY_DK, BODY_DK, BODY_BA, BODY_FR, TR },
				{ BO, BODY_ME, BODY_BA, BODY_BA, BODY_BA, BODY_DK, BODY_DP, BODY_BA, BODY_BA, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_BA, BODY_ME, TR },
				{ TR, BODY_ME, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_ME, TR },
				{ TR, BODY_ME, BODY_DK, BODY_BA, BODY_BA, BODY_BA, BODY_BA, BODY_DP, BODY_DP, BODY_DP, BODY_DK, BODY_BA, BODY_BA, BODY_BA, BODY_ME, BO },
				{ BO, BODY_FR, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_BA, BODY_DP, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_DP, BODY_FR, TR },
				{ BO, BODY_FR, BODY_DP, BODY_DP, BODY_DP, BODY_BA, BODY_BA, BODY_DP, BODY_BA, BODY_DP, BODY_DP, BODY_DK, BODY_DK, BODY_DK, BODY_ME, TR },
				{ BO, BODY_FR, BODY_DP, BODY_DP, BODY_DP, BODY_BA, BODY_BA, BODY_DP, BODY_BA, BODY_DP, BODY_DP, BODY_DK, BODY_DK, BODY_DK, BODY_ME, TR },
				{ TR, BODY_ME, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_DK, BODY_ME, TR },
				{ BO, TR, BODY_ME, BODY_ME, BODY_ME, BODY_ME, BODY_FR, BODY_FR, BODY_FR, BODY_FR, BODY_FR, BODY_ME, BODY_ME, BODY_FR, TR, TR },
				{ BO, BO, TR, TR, TR, MI, SH, SH, SH, SH, MI, BO, BO, TR, TR, BO } };
		// All palette entries carry alpha 0xFF, so the copied face is fully opaque.
		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 16; x++) {
				img.setRGB(x, y, px[y][x]);
			}
		}
		return img;
	}

	/**
	 * Paints the procedural iron side from a grid with the same [row][column] layout as the top:
	 * rows 1–3 in brown body shades, rows 4–5 a white and bright-grey band, row 6 a dark band of
	 * seam and shadow greys, rows 7–14 the lower brown body, rows 0 and 15 the grey edge.
	 */
	static BufferedImage buildProceduralIronSide() {
		BufferedImage img = create();
		int WH = IRON_WHITE;
		int BR = IRON_BRIGHT;
		int BO = IRON_BORDER;
		int TR = IRON_TRIM;
		int MI = IRON_MID;
		int GR = IRON_GREY;
		int SH = IRON_SHADOW;
		int SM = IRON_SEAM;
		int bH = IRON_BODY_HI;
		int bL = IRON_BODY_LIT;
		int bD = IRON_BODY;
		int bK = IRON_BODY_DK;
		int bW = IRON_BODY_LO;
		int bP = IRON_BODY_DEP;
		// Under tinting only the b* entries change hue; WH, BR, BO, TR, MI, GR, SH and SM are pure
		// greys and stay as they are.
		int[][] px = {
				{ BO, BO, BO, BO, BO, BO, BR, BO, BO, BO, BR, BR, BR, BO, BO, BO },
				{ BO, bK, bK, bK, bK, bW, bW, bK, bW, bK, bK, bW, bW, bW, bW, BO },
				{ BO, bD, bL, bL, bL, bL, bL, bL, bL, bL, bL, bL, bL, bL, bK, BO },
				{ BR, BO, bD, bK, bK, bL, bL, bL, bK, bK, bW, bW, bW, bW, BR, BR },
				{ WH, BR, BO, BR, BR, WH, BR, BR, WH, WH, WH, BR, BR, BR, WH, WH },
				{ WH, BR, BO, BR, BR, WH, BR, BR, WH, WH, WH, BR, BR, BR, WH, WH },
				{ SM, SH, SH, SH, SH, SH, SM, SM, SH, SH, SH, SH, SH, SM, SM, SM },
				{ SH, GR, GR, bK, bK, bW, bK, bK, bW, bK, bK, bW, bW, GR, GR, SH },
				{ GR, GR, bL, bD, bD, bD, bD, bD, bD, bH, bD, bH, bH, bH, GR, SH },
				{ GR, bK, bL, bL, bL, bL, bL, bL, bL, bL, bL, bL, bL, bL, bL, GR },
				{ MI, bK, bL, bL, bL, bL, bD, bD, bD, bD, bH, bH, bH, bL, bL, GR },
				{ MI, bW, bH, bL, bL, bD, bD, bD, bL, bL, bH, bD, bD, bD, bD, MI },
				{ TR, bK, bH, bL, bL, bL, bL, bH, bH, bD, bL, bH, bH, bH, bL, MI },
				{ TR, bW, bK, bK, bK, bK, bK, bK, bK, bK, bK, bK, bK, bK, bW, TR },
				{ BO, TR, bP, bP, bP, bP, bP, bP, bP, bP, bP, bP, bP, bP, TR, BO },
				{ BO, BO, BO, BO, BO, BO, BR, BO, BO, BO, BR, BR, BR, BO, BO, BO } };
		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 16; x++) {
				img.setRGB(x, y, px[y][x]);
			}
		}
		return img;
	}

	/**
	 * Builds the iron front from a grid that shares most of the side's brown body pixels but
	 * arranges the grey highlights differently in the top and bottom edges, the bright band in
	 * rows 4–5 and the dark band in row 6. It returns the image unencoded so the tinted tiers can
	 * reuse it.
	 */
	static BufferedImage buildProceduralIronFront() {
		BufferedImage img = create();
		int WH = IRON_WHITE;
		int BR = IRON_BRIGHT;
		int BO = IRON_BORDER;
		int TR = IRON_TRIM;
		int MI = IRON_MID;
		int GR = IRON_GREY;
		int SH = IRON_SHADOW;
		int SM = IRON_SEAM;
		int bH = IRON_BODY_HI;
		int bL = IRON_BODY_LIT;
		int bD = IRON_BODY;
		int bK = IRON_BODY_DK;
		int bW = IRON_BODY_LO;
		int bP = IRON_BODY_DEP;
		int[][] px = {
				{ BO, BR, BO, BO, BO, BO, BO, BO, BR, BO, BO, BR, BR, BR, BO, BO },
				{ BO, bK, bK, bK, bK, bW, bW, bK, bW, bK, bK, bW, bW, bW, bW, BO },
				{ BO, bD, bL, bL, bL, bL, bL, bL, bL, bL, bL, bL, bL, bL, bK, BO },
				{ BR, BO, bD, bK, bK, bL, bL, bL, bK, bK, bW, bW, bW, bW, BO, BR },
				{ WH, BR, BO, BO, BO, WH, BR, BO, BO, BR, WH, BR, BR, BO, BR, WH },
				{ WH, BR, BO, BO, BO, WH, BR, BO, BO, BR, WH, BR, BR, BO, BR, WH },
				{ SM, SM, SH, SM, SM, SM, SH, SH, SM, SH, SM, SM, SM, SH, SH, SM },
				{ SH, GR, GR, bK, bK, bW, bK, bK, bW, bK, bK, bW, bW, GR, GR, SH },
				{ SH, GR, bL, bD, bD, bD, bD, bD, bD, bH, bD, bH, bH, bH, GR, GR },
				{ GR, bK, bL, bL, bL, bL, bL, bL, bL, bL, bL, bL, bL, bL, bD, GR },
				{ GR, bK, bL, bL, bL, bL, bD, bD, bD, bD, bH, bH, bH, bL, bL, MI },
				{ MI, bW, bH, bL, bL, bD, bD, bD, bL, bL, bH, bD, bD, bD, bD, MI },
				{ MI, bK, bH, bL, bL, bL, bL, bH, bH, bD, bL, bH, bH, bH, bL, MI },
				{ TR, bW, bK, bK, bK, bK, bK, bK, bK, bK, bK, bK, bK, bK, bW, TR },
				{ BO, TR, bP, bP, bP, bP, bP, bP, bP, bP, bP, bP, bP, bP, TR, BO },
				{ BO, BR, BO, BO, BO, BO, BO, BO, BR, BO, BO, BR, BR, BR, BO, BO } };
		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 16; x++) {
				img.setRGB(x, y, px[y][x]);
			}
		}
		return img;
	}

	// ── Public API: tier textures ─────────────────────────────────────────────

	/** Iron chest top face: metal frame around the lid core. */
	public static byte[] ironTop() {
		// The flag is fixed when the class initializes, so setting the system property afterwards
		// has no effect on these calls.
		if (USE_PROCEDURAL_METAL_CHESTS) {
			return toPng(buildProceduralIronTop());
		}
		// Cuts the face from the bundled iron_chest entity texture; a missing resource ends in a
		// RuntimeException from loadEntityTexture.
		return extractEntityTop("iron_chest");
	}

	/**
	 * Same switch as ironTop, for the side face.
	 */
	public static byte[] ironSide() {
		if (USE_PROCEDURAL_METAL_CHESTS) {
			return toPng(buildProceduralIronSide());
		}
		return extractEntitySide("iron_chest");
	}

	public static byte[] ironFront() {
		if (USE_PROCEDURAL_METAL_CHESTS) {
			return toPng(buildProceduralIronFront());
		}
		return extractEntityFront("iron_chest");
	}

	/**
	 * Gold reuses the iron top and recolors it in place; the tint has to run before toPng, since
	 * the encoder captures the pixels as they are at that moment.
	 */
	public static byte[] goldTop() {
		if (USE_PROCEDURAL_METAL_CHESTS) {
			BufferedImage img = buildProceduralIronTop();
			tintMetalFromIron(img, METAL_GOLD_TINT);
			return toPng(img);
		}
		// With entity textures, gold is also derived from the iron_chest texture, not from a gold
		// texture of its own.
		return extractEntityTopFromIronTinted(METAL_GOLD_TINT);
	}

	public static byte[] goldSide() {
		if (USE_PROCEDURAL_METAL_CHESTS) {
			BufferedImage img = buildProceduralIronSide();
			tintMetalFromIron(img, METAL_GOLD_TINT);
			return toPng(img);
		}
		return extractEntitySideFromIronTinted(METAL_GOLD_TINT);
	}

	public static byte[] goldFront() {
		if (USE_PROCEDURAL_METAL_CHESTS) {
			BufferedImage img = buildProceduralIronFront();
			tintMetalFromIron(img, METAL_GOLD_TINT);
			return toPng(img);
		}
		return extractEntityFrontFromIronTinted(METAL_GOLD_TINT);
	}

	/**
	 * Diamond follows the gold path with METAL_DIAMOND_TINT; only the tint's hue and saturation
	 * differ in the output.
	 */
	public static byte[] diamondTop() {
		if (USE_PROCEDURAL_METAL_CHESTS) {
			BufferedImage img = buildProceduralIronTop();
			tintMetalFromIron(img, METAL_DIAMOND_TINT);
			return toPng(img);
		}
		return extractEntityTopFromIronTinted(METAL_DIAMOND_TINT);
	}

	public static byte[] diamondSide() {
		if (USE_PROCEDURAL_METAL_CHESTS) {
			BufferedImage img = buildProceduralIronSide();
			tintMetalFromIron(img, METAL_DIAMOND_TINT);
			return toPng(img);
		}
		return extractEntitySideFromIronTinted(METAL_DIAMOND_TINT);
	}

	public static byte[] diamondFront() {
		if (USE_PROCEDURAL_METAL_CHESTS) {
			BufferedImage img = buildProceduralIronFront();
			tintMetalFromIron(img, METAL_DIAMOND_TINT);
			return toPng(img);
		}
		return extractEntityFrontFromIronTinted(METAL_DIAMOND_TINT);
	}

	// ── Entity chest texture extraction ──────────────────────────

	private static BufferedImage loadEntityTexture(String name) {
		// The leading slash makes the path absolute from the classpath root, independent of this
		// class's package; name "iron_chest" resolves to
		// /assets/brivalin/textures/entity/iron_chest.png.
		String path = "/assets/brivalin/textures/entity/" + name + ".png";
		// try-with-resources closes the stream after reading and also when an exception is thrown;
		// getResourceAsStream returns null rather than throwing when nothing is at that path,
		// hence the explicit check.
		try (InputStream is = ChestTextureGenerator.class.getResourceAsStream(path)) {
			if (is == null)
				throw new RuntimeException("Missing entity texture: " + path);
			return ImageIO.read(is);
		} catch (IOException e) {
			throw new RuntimeException("Failed to read entity texture: " + path, e);
		}
	}

	/**
	 * Scales a region of the entity texture to fill a 16×16 output.
	 */
	private static BufferedImage scaleRegion(BufferedImage src, int sx, int sy, int sw, int sh) {
		// Maps the source rectangle from (sx, sy) up to, but not including, (sx+sw, sy+sh) onto
		// the whole 16×16 output. Nearest-neighbor interpolation copies source pixels without
		// blending, so a 14-pixel span widened to 16 repeats two source columns instead of
		// smearing colors.
		BufferedImage dest = create();
		var g = dest.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		g.drawImage(src, 0, 0, 16, 16,
				sx, sy, sx + sw, sy + sh, null);
		// Releases the Graphics2D once drawing is done; the pixels already sit in dest.
		g.dispose();
		return dest;
	}

	/**
	 * Draws a region of the source texture scaled to a target rect in the output.
	 */
	private static void drawRegion(Graphics2D g, BufferedImage src,
			int sx, int sy, int sw, int sh,
			int dx, int dy, int dw, int dh) {
		// Destination and source corners are exclusive end points, so sw×sh source pixels are
		// scaled to fill dw×dh output pixels using whatever interpolation hint the caller set on
		// g.
		g.drawImage(src, dx, dy, dx + dw, dy + dh,
				sx, sy, sx + sw, sy + sh, null);
	}

	/**
	 * Extracts the top face of a chest from the entity texture.
	 * The top is a 14×14 region at UV (14,0), scaled to 16×16.
	 */
	private static byte[] extractEntityTop(String name) {
		// Reads source columns 14–27 and rows 0–13 of the entity texture and stretches them to
		// 16×16.
		BufferedImage entity = loadEntityTexture(name);
		BufferedImage img = scaleRegion(entity, 14, 0, 14, 14);
		return toPng(img);
	}

	/**
	 * Extracts the side face of a chest from the entity texture by stitching
	 * three strips into a 16×16 output.
	 *
	 *   src (0,14) 14×5  → dest y=0..4   (stretched to 16 wide)
	 *   src (0,18) 14×1  → dest y=5      (1 px seam)
	 *   src (0,33) 14×10 → dest y=6..15  (stretched to 16 wide)
	 */
	private static byte[] extractEntitySide(String name) {
		// Each drawRegion call uses the nearest-neighbor hint set on g, so all three strips keep
		// hard pixel edges.
		BufferedImage entity = loadEntityTexture(name);
		BufferedImage img = create();
		var g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);

		// The strips land on output rows 0–4, 5 and 6–15, covering all 16 rows without overlap.
		// The one-row strip reads source row 18, which is also the last row of the first strip
		// (rows 14–18), so output rows 4 and 5 show the same source row.
		drawRegion(g, entity, 0, 14, 14, 5, 0, 0, 16, 5);
		drawRegion(g, entity, 0, 18, 14, 1, 0, 5, 16, 1);
		drawRegion(g, entity, 0, 33, 14, 10, 0, 6, 16, 10);

		g.dispose();
		return toPng(img);
	}

	/**
	 * Extracts the top face from iron_chest, then tints it with the given color.
	 */
	private static byte[] extractEntityTopFromIronTinted(int tintColor) {
		// Always reads iron_chest, whatever tint is passed.
		BufferedImage entity = loadEntityTexture("iron_chest");
		BufferedImage img = scaleRegion(entity, 14, 0, 14, 14);
		tintMetalFromIron(img, tintColor);
		return toPng(img);
	}

	/**
	 * Repeats the side strip layout from extractEntitySide, then tints; the tint runs after
	 * dispose, so it sees all three strips.
	 */
	private static byte[] extractEntitySideFromIronTinted(int tintColor) {
		BufferedImage entity = loadEntityTexture("iron_chest");
		BufferedImage img = create();
		var g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);

		drawRegion(g, entity, 0, 14, 14, 5, 0, 0, 16, 5);
		drawRegion(g, entity, 0, 18, 14, 1, 0, 5, 16, 1);
		drawRegion(g, entity, 0, 33, 14, 10, 0, 6, 16, 10);

		g.dispose();
		tintMetalFromIron(img, tintColor);
		return toPng(img);
	}

	/**
	 * Same strips from source column 14 as extractEntityFront, followed by the tint.
	 */
	private static byte[] extractEntityFrontFromIronTinted(int tintColor) {
		BufferedImage entity = loadEntityTexture("iron_chest");
		BufferedImage img = create();
		var g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);

		drawRegion(g, entity, 14, 14, 14, 5, 0, 0, 16, 5);
		drawRegion(g, entity, 14, 18, 14, 1, 0, 5, 16, 1);
		drawRegion(g, entity, 14, 33, 14, 10, 0, 6, 16, 10);

		g.dispose();
		tintMetalFromIron(img, tintColor);
		return toPng(img);
	}

	/**
	 * Recolors saturated pixels to the tint's hue, keeping each pixel's
	 * brightness and transparency.
	 */
	private static void tintMetalFromIron(BufferedImage img, int tintColor) {
		// Takes the tint's red, green and blue bytes; its alpha byte is ignored, since each pixel
		// keeps its own alpha.
		int tr = (tintColor >> 16) & 0xFF;
		int tg = (tintColor >> 8) & 0xFF;
		int tb = tintColor & 0xFF;

		// Converted once outside the loop: index 0 is hue, 1 saturation, 2 brightness, each from 0
		// to 1. For METAL_GOLD_TINT (227, 191, 77) the saturation is (227−77)/227 ≈ 0.66 and the
		// hue ≈ 0.127.
		float[] targetHsv = Color.RGBtoHSB(tr, tg, tb, null);

		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				int argb = img.getRGB(x, y);
				int a = (argb >>> 24) & 0xFF;
				// Fully transparent pixels stay untouched; partially transparent ones are
				// recolored with their alpha kept.
				if (a == 0)
					continue;

				int r = (argb >> 16) & 0xFF;
				int g = (argb >> 8) & 0xFF;
				int b = argb & 0xFF;

				float[] srcHsv = Color.RGBtoHSB(r, g, b, null);
				// Don't recolor grayscale bits like seams.
				if (srcHsv[1] < 0.08f)
					continue;

				// Scale saturation with brightness.
				float v = srcHsv[2];
				// The factor runs from 0.28 on black to 1.0 at full brightness, so darker pixels
				// get a paler tint. Tracing IRON_BODY (143, 105, 29) with gold: v ≈ 0.561, sat ≈
				// 0.66 × 0.684 ≈ 0.45, and HSBtoRGB(0.127, 0.45, 0.561) gives about (143, 128,
				// 78); the top channel stays 143 while the hue moves to gold.
				float sat = targetHsv[1] * (0.28f + 0.72f * v);
				if (sat > 1f)
					sat = 1f;

				// HSBtoRGB returns an opaque color; masking its alpha byte off and OR-ing in the
				// saved alpha restores the pixel's original transparency.
				int rgb = Color.HSBtoRGB(targetHsv[0], sat, v);
				img.setRGB(x, y, (a << 24) | (rgb & 0x00FFFFFF));
			}
		}
	}

	/**
	 * Extracts the front face of a chest from the entity texture by stitching
	 * three strips from UV column 14 into a 16×16 output.
	 */
	private static byte[] extractEntityFront(String name) {
		// Same three-strip stitch as extractEntitySide but from source column 14, so output rows 4
		// and 5 again both come from source row 18.
		BufferedImage entity = loadEntityTexture(name);
		BufferedImage img = create();
		var g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);

		drawRegion(g, entity, 14, 14, 14, 5, 0, 0, 16, 5);
		drawRegion(g, entity, 14, 18, 14, 1, 0, 5, 16, 1);
		drawRegion(g, entity, 14, 33, 14, 10, 0, 6, 16, 10);

		g.dispose();
		return toPng(img);
	}

	// ── Public API: Digital Chest ────────────────────────────────────────────

	public static byte[] digitalTop(int accentColor) {
		// Starts from the iron top layout with DG colors in the same places (DG_RIVET where the
		// iron top uses trim), then overlays accent pixels. The overlays must follow the grid
		// copy, which would otherwise overwrite them.
		BufferedImage img = create();
		int BO = DG_BORDER;
		int RI = DG_RIVET;
		int MI = DG_MID;
		int SH = DG_SHADOW;
		int FR = DG_TOP_FR;
		int MD = DG_TOP_MD;
		int BS = DG_TOP_BS;
		int DK = DG_TOP_DK;
		int DP = DG_TOP_DP;

		int[][] px = {
				{ BO, RI, BO, BO, BO, RI, RI, BO, RI, RI, RI, RI, RI, RI, BO, BO },
				{ RI, RI, FR, FR, FR, MD, MD, FR, MD, MD, FR, MD, MD, MD, RI, RI },
				{ RI, MD, BS, BS, BS, DP, BS, DP, DP, DP, DP, DP, DP, DK, MD, RI },
				{ BO, MD, DK, DK, DK, DK, DK, DK, DK, DK, DK, DK, DK, DK, MD, BO },
				{ BO, MD, DK, DK, DK, DK, DK, DK, DK, DK, DK, DK, DK, DK, MD, BO },
				{ BO, MD, DK, BS, BS, BS, DP, DP, DP, DP, DK, DK, DK, DK, MD, BO },
				{ RI, FR, DP, DP, DP, BS, DK, DK, DP, DP, DP, DK, DK, BS, FR, RI },
				{ BO, MD, BS, BS, BS, DK, DP, BS, BS, DK, DK, DK, DK, BS, MD, RI },
				{ RI, MD, DK, DK, DK, DK, DK, DK, DK, DK, DK, DK, DK, DK, MD, RI },
				{ RI, MD, DK, BS, BS, BS, BS, DP, DP, DP, DK, BS, BS, BS, MD, BO },
				{ BO, FR, DK, DK, DK, DK, BS, DP, DK, DK, DK, DK, DK, DP, FR, RI },
				{ BO, FR, DP, DP, DP, BS, BS, DP, BS, DP, DP, DK, DK, DK, MD, RI },
				{ BO, FR, DP, DP, DP, BS, BS, DP, BS, DP, DP, DK, DK, DK, MD, RI },
				{ RI, MD, DK, DK, DK, DK, DK, DK, DK, DK, DK, DK, DK, DK, MD, RI },
				{ BO, RI, MD, MD, MD, MD, FR, FR, FR, FR, FR, MD, MD, FR, RI, RI },
				{ BO, BO, RI, RI, RI, MI, SH, SH, SH, SH, MI, BO, BO, RI, RI, BO }
		};

		for (int y = 0; y < 16; y++)
			for (int x = 0; x < 16; x++)
				img.setRGB(x, y, px[y][x]);

		// A 2×2 center block shaded from brightest at (7, 7) to the plain accent at (8, 8). With
		// the default accent (224, 224, 232), brightening by 40 clamps every channel at 255, so
		// (7, 7) turns white.
		img.setRGB(7, 7, brighten(accentColor, 40));
		img.setRGB(8, 7, brighten(accentColor, 20));
		img.setRGB(7, 8, brighten(accentColor, 20));
		img.setRGB(8, 8, accentColor);

		// Eight pixels around the center block take 45% of the accent over 0xFF141424, the same
		// value as DG_TOP_DK; with the default accent that gives (111, 111, 124).
		int glow = lerpColor(0xFF141424, accentColor, 0.45f);
		img.setRGB(7, 6, glow);
		img.setRGB(8, 6, glow);
		img.setRGB(7, 9, glow);
		img.setRGB(8, 9, glow);
		img.setRGB(6, 7, glow);
		img.setRGB(6, 8, glow);
		img.setRGB(9, 7, glow);
		img.setRGB(9, 8, glow);

		// The four diagonal neighbors of the center block get a weaker 25% mix.
		int faint = lerpColor(0xFF141424, accentColor, 0.25f);
		img.setRGB(6, 6, faint);
		img.setRGB(9, 6, faint);
		img.setRGB(6, 9, faint);
		img.setRGB(9, 9, faint);

		// Darkened accent pairs at the midpoints of a square running from 3 to 12 on each axis;
		// with the default accent, darken gives (184, 184, 192).
		int dk_ac = darken(accentColor);
		img.setRGB(7, 3, dk_ac);
		img.setRGB(8, 3, dk_ac);
		img.setRGB(7, 12, dk_ac);
		img.setRGB(8, 12, dk_ac);
		img.setRGB(3, 7, dk_ac);
		img.setRGB(3, 8, dk_ac);
		img.setRGB(12, 7, dk_ac);
		img.setRGB(12, 8, dk_ac);

		// Full-accent pixels mark that square's four corners.
		img.setRGB(3, 3, accentColor);
		img.setRGB(12, 3, accentColor);
		img.setRGB(3, 12, accentColor);
		img.setRGB(12, 12, accentColor);

		return toPng(img);
	}

	/**
	 * Copies the iron side layout with DG colors, then overlays accent details: a half-strength
	 * accent stripe in row 2, a darkened accent bar down the middle and a few single accent
	 * pixels. The blends that call getRGB depend on the grid colors beneath them, so the grid must
	 * be copied first.
	 */
	public static byte[] digitalSide(int accentColor) {
		BufferedImage img = create();

		int HI = DG_HILITE;
		int BR = DG_BRIGHT;
		int BO = DG_BORDER;
		int RI = DG_RIVET;
		int MI = DG_MID;
		int GR = DG_GREY;
		int SH = DG_SHADOW;
		int SM = DG_SEAM;

		int pH = DG_PNL_HI;
		int pL = DG_PNL_LIT;
		int pD = DG_PNL;
		int pK = DG_PNL_DK;
		int pW = DG_PNL_LO;
		int pP = DG_PNL_DEP;

		int[][] r = {
				{ BO, BO, BO, BO, BO, BO, BR, BO, BO, BO, BR, BR, BR, BO, BO, BO },
				{ BO, pK, pK, pK, pK, pW, pW, pK, pW, pK, pK, pW, pW, pW, pW, BO },
				{ BO, pD, pL, pL, pL, pL, pL, pL, pL, pL, pL, pL, pL, pL, pK, BO },
				{ BR, BO, pD, pK, pK, pL, pL, pL, pK, pK, pW, pW, pW, pW, BR, BR },
				{ HI, BR, BO, BR, BR, HI, BR, BR, HI, HI, HI, BR, BR, BR, HI, HI },
				{ HI, BR, BO, BR, BR, HI, BR, BR, HI, HI, HI, BR, BR, BR, HI, HI },
				{ SM, SH, SH, SH, SH, SH, SM, SM, SH, SH, SH, SH, SH, SM, SM, SM },
				{ SH, GR, GR, pK, pK, pW, pK, pK, pW, pK, pK, pW, pW, GR, GR, SH },
				{ GR, GR, pL, pD, pD, pD, pD, pD, pD, pH, pD, pH, pH, pH, GR, SH },
				{ GR, pK, pL, pL, pL, pL, pL, pL, pL, pL, pL, pL, pL, pL, pL, GR },
				{ MI, pK, pL, pL, pL, pL, pD, pD, pD, pD, pH, pH, pH, pL, pL, GR },
				{ MI, pW, pH, pL, pL, pD, pD, pD, pL, pL, pH, pD, pD, pD, pD, MI },
				{ RI, pK, pH, pL, pL, pL, pL, pH, pH, pD, pL, pH, pH, pH, pL, MI },
				{ RI, pW, pK, pK, pK, pK, pK, pK, pK, pK, pK, pK, pK, pK, pW, RI },
				{ BO, RI, pP, pP, pP, pP, pP, pP, pP, pP, pP, pP, pP, pP, RI, BO },
				{ BO, BO, BO, BO, BO, BO, BR, BO, BO, BO, BR, BR, BR, BO, BO, BO } };

		for (int y = 0; y < 16; y++)
			for (int x = 0; x < 16; x++)
				img.setRGB(x, y, r[y][x]);

		int dk_ac = darken(accentColor);
		// Mixes each pixel of row 2, columns 2–13, half and half with the accent. Those pixels are
		// DG_PNL_LIT (64, 64, 80) from the grid, so the default accent gives (144, 144, 156).
		for (int x = 2; x <= 13; x++)
			img.setRGB(x, 2, lerpColor(img.getRGB(x, 2), accentColor, 0.50f));

		// A two-pixel-wide bar of darkened accent over columns 7–8, rows 7–13, replacing the panel
		// pixels there.
		for (int y = 7; y <= 13; y++) {
			img.setRGB(7, y, dk_ac);
			img.setRGB(8, y, dk_ac);
		}

		// Full accent on the dark row 6 directly above the bar.
		img.setRGB(7, 6, accentColor);
		img.setRGB(8, 6, accentColor);

		// A faint 18% accent edge in columns 6 and 9, rows 8–12, blended over what the grid left
		// there; the bar never touches these columns, so its loop does not affect them.
		for (int y = 8; y <= 12; y++) {
			img.setRGB(6, y, lerpColor(img.getRGB(6, y), accentColor, 0.18f));
			img.setRGB(9, y, lerpColor(img.getRGB(9, y), accentColor, 0.18f));
		}

		// This pixel always uses DIGITAL_GLOW, whatever accent is passed, while its counterpart at
		// (12, 8) follows the accent.
		img.setRGB(3, 8, DIGITAL_GLOW);

		img.setRGB(12, 8, accentColor);

		return toPng(img);
	}

	/**
	 * Front face: panel body with a two-pixel accent lock button.
	 */
	public static byte[] digitalFront(int accentColor) {
		// Uses the iron front layout with DG colors in the same places.
		BufferedImage img = create();

		int HI = DG_HILITE;
		int BR = DG_BRIGHT;
		int BO = DG_BORDER;
		int RI = DG_RIVET;
		int MI = DG_MID;
		int GR = DG_GREY;
		int SH = DG_SHADOW;
		int SM = DG_SEAM;

		int pH = DG_PNL_HI;
		int pL = DG_PNL_LIT;
		int pD = DG_PNL;
		int pK = DG_PNL_DK;
		int pW = DG_PNL_LO;
		int pP = DG_PNL_DEP;

		int[][] r = {
				{ BO, BR, BO, BO, BO, BO, BO, BO, BR, BO, BO, BR, BR, BR, BO, BO },
				{ BO, pK, pK, pK, pK, pW, pW, pK, pW, pK, pK, pW, pW, pW, pW, BO },
				{ BO, pD, pL, pL, pL, pL, pL, pL, pL, pL, pL, pL, pL, pL, pK, BO },
				{ BR, BO, pD, pK, pK, pL, pL, pL, pK, pK, pW, pW, pW, pW, BO, BR },
				{ HI, BR, BO, BO, BO, HI, BR, BO, BO, BR, HI, BR, BR, BO, BR, HI },
				{ HI, BR, BO, BO, BO, HI, BR, BO, BO, BR, HI, BR, BR, BO, BR, HI },
				{ SM, SM, SH, SM, SM, SM, SH, SH, SM, SH, SM, SM, SM, SH, SH, SM },
				{ SH, GR, GR, pK, pK, pW, pK, pK, pW, pK, pK, pW, pW, GR, GR, SH },
				{ SH, GR, pL, pD, pD, pD, pD, pD, pD, pH, pD, pH, pH, pH, GR, GR },
				{ GR, pK, pL, pL, pL, pL, pL, pL, pL, pL, pL, pL, pL, pL, pD, GR },
				{ GR, pK, pL, pL, pL, pL, pD, pD, pD, pD, pH, pH, pH, pL, pL, MI },
				{ MI, pW, pH, pL, pL, pD, pD, pD, pL, pL, pH, pD, pD, pD, pD, MI },
				{ MI, pK, pH, pL, pL, pL, pL, pH, pH, pD, pL, pH, pH, pH, pL, MI },
				{ RI, pW, pK, pK, pK, pK, pK, pK, pK, pK, pK, pK, pK, pK, pW, RI },
				{ BO, RI, pP, pP, pP, pP, pP, pP, pP, pP, pP, pP, pP, pP, RI, BO },
				{ BO, BR, BO, BO, BO, BO, BO, BO, BR, BO, BO, BR, BR, BR, BO, BO } };

		for (int y = 0; y < 16; y++)
			for (int x = 0; x < 16; x++)
				img.setRGB(x, y, r[y][x]);

		// Drawn after the grid copy so the two accent pixels replace the dark row-6 colors at
		// columns 7 and 8.
		img.setRGB(7, 6, accentColor);
		img.setRGB(8, 6, accentColor);

		return toPng(img);
	}

	/**
	 * Default-accent forms of the three digital faces, all using DIGITAL_DEFAULT_ACCENT.
	 */
	public static byte[] digitalTopDefault() {
		return digitalTop(DIGITAL_DEFAULT_ACCENT);
	}

	public static byte[] digitalSideDefault() {
		return digitalSide(DIGITAL_DEFAULT_ACCENT);
	}

	public static byte[] digitalFrontDefault() {
		return digitalFront(DIGITAL_DEFAULT_ACCENT);
	}

	// ── Public API: Quantum Hopper ───────────────────────────────────────────

	/**
	 * Top face (16x16): funnel opening with a dark radial void center, inset
	 * accent ring and steel frame.
	 */
	public static byte[] quantumHopperTop(int accentColor) {
		// Builds the face in layers, each overwriting part of the ones before: base fill and outer
		// border, an inner bevel ring, a checkered plate, the accent square, the radial void, then
		// the center pixels and corner rivets. Reordering the steps changes which pixels survive.
		BufferedImage img = create();
		fill(img, HOPPER_BASE);
		border(img, HOPPER_EDGE);

		// Inner bevel, light along row 1 and column 1 and dark along row 14 and column 14.
		hLine(img, 1, 14, 1, HOPPER_FROST);
		vLine(img, 1, 2, 14, HOPPER_LIGHT);
		hLine(img, 2, 14, 14, HOPPER_DARK);
		vLine(img, 14, 2, 13, HOPPER_DARK);

		// Checkerboard over the inner 12×12 area: pixels whose x + y is even get HOPPER_PLATE, the
		// rest HOPPER_BASE; at (2, 2) the sum is 4, so that corner starts as plate.
		for (int y = 2; y <= 13; y++)
			for (int x = 2; x <= 13; x++)
				img.setRGB(x, y, (x + y) % 2 == 0 ? HOPPER_PLATE : HOPPER_BASE);

		// Accent square on rows and columns 3 and 12; the void drawn later covers only 4–11, so
		// this ring survives.
		hLine(img, 3, 12, 3, accentColor);
		hLine(img, 3, 12, 12, accentColor);
		vLine(img, 3, 3, 12, accentColor);
		vLine(img, 12, 3, 12, accentColor);

		// Soft 22% accent lines in ring 2 that leave its corners alone; the top and left lines
		// start from the plate shade and the bottom and right from base, so the top-left pair
		// comes out lighter.
		hLine(img, 4, 11, 2, lerpColor(HOPPER_PLATE, accentColor, 0.22f));
		hLine(img, 4, 11, 13, lerpColor(HOPPER_BASE, accentColor, 0.22f));
		vLine(img, 2, 4, 11, lerpColor(HOPPER_PLATE, accentColor, 0.22f));
		vLine(img, 13, 4, 11, lerpColor(HOPPER_BASE, accentColor, 0.22f));

		// Brightened accent pairs at the midpoints of each side of the accent square.
		img.setRGB(7, 3, brighten(accentColor, 35));
		img.setRGB(8, 3, brighten(accentColor, 35));
		img.setRGB(7, 12, brighten(accentColor, 35));
		img.setRGB(8, 12, brighten(accentColor, 35));
		img.setRGB(3, 7, brighten(accentColor, 35));
		img.setRGB(3, 8, brighten(accentColor, 35));
		img.setRGB(12, 7, brighten(accentColor, 35));
		img.setRGB(12, 8, brighten(accentColor, 35));

		// Funnel opening void (centered radial gradient)
		float cx = 7.5f, cy = 7.5f, maxDist = 5.6f;
		// Centering at 7.5 puts the middle between pixels 7 and 8, so the gradient is symmetric
		// over the 8×8 block. At (7, 7) the distance is about 0.71 and t ≈ 0.13, near
		// HOPPER_ABYSS; at the corner (4, 4) it is about 4.95 and t ≈ 0.88, close to HOPPER_DARK.
		// Since maxDist exceeds that corner distance, t stays below 1 throughout this block.
		for (int y = 4; y <= 11; y++) {
			for (int x = 4; x <= 11; x++) {
				float dx = x - cx, dy = y - cy;
				float dist = (float) Math.sqrt(dx * dx + dy * dy);
				float t = Math.min(1f, dist / maxDist);
				int base = lerpColor(HOPPER_ABYSS, HOPPER_DARK, t);
				// A fixed 12% pull toward HOPPER_ENDER on top of the gradient.
				base = lerpColor(base, HOPPER_ENDER, 0.12f);
				img.setRGB(x, y, base);
			}
		}

		// Darkened accent lines over the gradient's outer ring at 4 and 11; the vertical lines
		// span only 5–10 because the horizontal ones already set the corners.
		hLine(img, 4, 11, 4, darken(accentColor));
		hLine(img, 4, 11, 11, darken(accentColor));
		vLine(img, 4, 5, 10, darken(accentColor));
		vLine(img, 11, 5, 10, darken(accentColor));

		// The 2×2 center becomes pure HOPPER_ABYSS, ringed by eight 35% accent mixes and four
		// fainter 18% diagonal pixels.
		img.setRGB(7, 7, HOPPER_ABYSS);
		img.setRGB(8, 7, HOPPER_ABYSS);
		img.setRGB(7, 8, HOPPER_ABYSS);
		img.setRGB(8, 8, HOPPER_ABYSS);
		img.setRGB(6, 7, lerpColor(HOPPER_VOID, accentColor, 0.35f));
		img.setRGB(9, 7, lerpColor(HOPPER_VOID, accentColor, 0.35f));
		img.setRGB(6, 8, lerpColor(HOPPER_VOID, accentColor, 0.35f));
		img.setRGB(9, 8, lerpColor(HOPPER_VOID, accentColor, 0.35f));
		img.setRGB(7, 6, lerpColor(HOPPER_VOID, accentColor, 0.35f));
		img.setRGB(8, 6, lerpColor(HOPPER_VOID, accentColor, 0.35f));
		img.setRGB(7, 9, lerpColor(HOPPER_VOID, accentColor, 0.35f));
		img.setRGB(8, 9, lerpColor(HOPPER_VOID, accentColor, 0.35f));
		img.setRGB(6, 6, lerpColor(HOPPER_VOID, accentColor, 0.18f));
		img.setRGB(9, 6, lerpColor(HOPPER_VOID, accentColor, 0.18f));
		img.setRGB(6, 9, lerpColor(HOPPER_VOID, accentColor, 0.18f));
		img.setRGB(9, 9, lerpColor(HOPPER_VOID, accentColor, 0.18f));

		// Rivets replace the checker at the inner-plate corners, frost on the upper pair and
		// HOPPER_RIVET on the lower pair.
		img.setRGB(2, 2, HOPPER_FROST);
		img.setRGB(13, 2, HOPPER_FROST);
		img.setRGB(2, 13, HOPPER_RIVET);
		img.setRGB(13, 13, HOPPER_RIVET);

		return toPng(img);
	}

	/**
	 * Side face (16x16): funnel body walls. Upper section is lighter steel,
	 * lower section narrows to a dark spout. Accent band at the rim.
	 */
	public static byte[] quantumHopperSide(int accentColor) {
		// Paints the side as a wide rim in rows 0–5, a narrower neck in columns 4–11 over rows
		// 6–11 and a four-pixel spout in columns 6–9 over rows 12–15, all drawn over the base fill
		// and border, with later steps overwriting earlier pixels.
		BufferedImage img = create();
		fill(img, HOPPER_BASE);
		border(img, HOPPER_EDGE);

		// Top rim frost
		hLine(img, 1, 14, 1, HOPPER_FROST);
		// Light and dark side strips on columns 1 and 14 run only through row 4, since the neck
		// below is narrower.
		vLine(img, 1, 1, 4, HOPPER_LIGHT);
		vLine(img, 14, 1, 4, HOPPER_DARK);

		// Accent band at top rim
		hLine(img, 2, 13, 2, accentColor);
		// Tints rows 1 and 3 for columns 3 to 12 only. The body's row 3 line below then repaints it,
		// so only the row 1 tint survives.
		for (int x = 3; x <= 12; x++) {
			img.setRGB(x, 1, lerpColor(HOPPER_FROST, accentColor, 0.18f));
			img.setRGB(x, 3, lerpColor(HOPPER_PLATE, accentColor, 0.14f));
		}

		// Wide steel body (rows 3-5)
		hLine(img, 2, 13, 3, HOPPER_PLATE);
		hLine(img, 2, 13, 4, HOPPER_LIGHT);
		// A full-width edge line along row 5 closes off the rim before the neck starts.
		hLine(img, 0, 15, 5, HOPPER_EDGE);

		// Rivets on body
		img.setRGB(2, 1, HOPPER_FROST);
		// Frost rivets sit in row 1 on either side of the tinted span, steel rivets in row 4.
		img.setRGB(13, 1, HOPPER_FROST);
		img.setRGB(2, 4, HOPPER_RIVET);
		img.setRGB(13, 4, HOPPER_RIVET);

		// Funnel neck (cols 4-11, rows 6-11)
		for (int y = 6; y <= 11; y++) {
			// Neck base is steel pulled 10% toward HOPPER_ENDER; the edge, light and dark columns
			// drawn next give it outer lines and side shading.
			for (int x = 4; x <= 11; x++)
				img.setRGB(x, y, lerpColor(HOPPER_STEEL, HOPPER_ENDER, 0.1f));
		}
		vLine(img, 4, 6, 11, HOPPER_EDGE);
		vLine(img, 11, 6, 11, HOPPER_EDGE);
		vLine(img, 5, 6, 11, HOPPER_LIGHT);
		vLine(img, 10, 6, 11, HOPPER_DARK);

		// Neck accent highlight
		hLine(img, 5, 10, 6, darken(accentColor));
		// Row 8 gets a dark line below the darkened accent of row 6; between them, (6, 7) and (9,
		// 7) take a stronger 25% ender mix.
		hLine(img, 5, 10, 8, HOPPER_DARK);
		img.setRGB(6, 7, lerpColor(HOPPER_STEEL, HOPPER_ENDER, 0.25f));
		img.setRGB(9, 7, lerpColor(HOPPER_STEEL, HOPPER_ENDER, 0.25f));

		// Accent glow in the middle of the neck
		img.setRGB(7, 9, brighten(accentColor, 40));
		img.setRGB(8, 9, brighten(accentColor, 30));
		img.setRGB(7, 10, accentColor);
		img.setRGB(8, 10, accentColor);
		// Steel-accent mixes of 30% beside the bright pair in row 9 and 22% beside the plain
		// accent pair in row 10 frame the 2×2 center glow.
		img.setRGB(6, 9, lerpColor(HOPPER_STEEL, accentColor, 0.30f));
		img.setRGB(9, 9, lerpColor(HOPPER_STEEL, accentColor, 0.30f));
		img.setRGB(6, 10, lerpColor(HOPPER_STEEL, accentColor, 0.22f));
		img.setRGB(9, 10, lerpColor(HOPPER_STEEL, accentColor, 0.22f));

		img.setRGB(7, 8, lerpColor(HOPPER_DARK, accentColor, 0.18f));
		img.setRGB(8, 8, lerpColor(HOPPER_DARK, accentColor, 0.18f));
		img.setRGB(7, 11, lerpColor(HOPPER_EDGE, accentColor, 0.18f));
		img.setRGB(8, 11, lerpColor(HOPPER_EDGE, accentColor, 0.18f));

		// Lower spout (4×4)
		hLine(img, 4, 11, 11, HOPPER_EDGE);
		// The spout fill reaches row 15, the image's last row, so it replaces the bottom border in
		// columns 6–9.
		for (int y = 12; y <= 15; y++) {
			for (int x = 6; x <= 9; x++)
				img.setRGB(x, y, HOPPER_DARK);
		}
		vLine(img, 6, 12, 15, HOPPER_EDGE);
		vLine(img, 9, 12, 15, HOPPER_EDGE);
		// Column 7 gets HOPPER_BASE for rows 12–14, but the rivets at row 12 and the accent at row
		// 14 drawn next overwrite two of those three, leaving base only at (7, 13).
		vLine(img, 7, 12, 14, HOPPER_BASE);
		img.setRGB(7, 12, HOPPER_RIVET);
		img.setRGB(8, 12, HOPPER_RIVET);

		img.setRGB(7, 14, accentColor);
		img.setRGB(8, 14, accentColor);
		// The bottom-row pair between the spout's edge columns becomes darkened accent.
		img.setRGB(7, 15, darken(accentColor));
		img.setRGB(8, 15, darken(accentColor));

		return toPng(img);
	}

	/**
	 * Bottom face (16x16): output hole showing dark void with accent frame.
	 */
	public static byte[] quantumHopperBottom(int accentColor) {
		// Builds the bottom with the same layering approach as the top but darker: HOPPER_DARK
		// fill, an inner ring, a faint checker, an accent frame and a smaller void.
		BufferedImage img = create();
		fill(img, HOPPER_DARK);
		border(img, HOPPER_EDGE);

		// This ring puts HOPPER_EDGE on row 1 and column 1 and HOPPER_BASE on row 14 and column
		// 14, the reverse of the top's light upper-left bevel.
		hLine(img, 1, 14, 1, HOPPER_EDGE);
		vLine(img, 1, 2, 13, HOPPER_EDGE);
		hLine(img, 1, 14, 14, HOPPER_BASE);
		vLine(img, 14, 2, 13, HOPPER_BASE);

		// Checker as on the top, but between HOPPER_DARK and HOPPER_EDGE with a 6% pull toward
		// HOPPER_ENDER.
		for (int y = 2; y <= 13; y++) {
			for (int x = 2; x <= 13; x++)
				img.setRGB(x, y, lerpColor((x + y) % 2 == 0 ? HOPPER_DARK : HOPPER_EDGE, HOPPER_ENDER, 0.06f));
		}

		// Darkened accent frame on rows and columns 4 and 11, with full-accent corners set
		// afterward.
		hLine(img, 4, 11, 4, darken(accentColor));
		hLine(img, 4, 11, 11, darken(accentColor));
		vLine(img, 4, 4, 11, darken(accentColor));
		vLine(img, 11, 4, 11, darken(accentColor));

		img.setRGB(4, 4, accentColor);
		img.setRGB(11, 4, accentColor);
		img.setRGB(4, 11, accentColor);
		img.setRGB(11, 11, accentColor);

		// Void center (radial gradient, 6x6)
		float cx = 7.5f, cy = 7.5f, maxDist = 4.8f;
		// A smaller void over 5–10 on both axes, inside the accent frame. The corner (5, 5) lies
		// about 3.54 from the center, so t ≈ 0.74 with maxDist 4.8; the gradient runs from
		// HOPPER_ABYSS toward HOPPER_EDGE with a 15% HOPPER_ENDER pull.
		for (int y = 5; y <= 10; y++) {
			for (int x = 5; x <= 10; x++) {
				float dx = x - cx, dy = y - cy;
				float dist = (float) Math.sqrt(dx * dx + dy * dy);
				float t = Math.min(1f, dist / maxDist);
				int base = lerpColor(HOPPER_ABYSS, HOPPER_EDGE, t);
				base = lerpColor(base, HOPPER_ENDER, 0.15f);
				img.setRGB(x, y, base);
			}
		}

		// Center block and its eight neighbors as on the top, but at 25% accent and with no
		// diagonal pixels.
		img.setRGB(7, 7, HOPPER_ABYSS);
		img.setRGB(8, 7, HOPPER_ABYSS);
		img.setRGB(7, 8, HOPPER_ABYSS);
		img.setRGB(8, 8, HOPPER_ABYSS);
		img.setRGB(6, 7, lerpColor(HOPPER_VOID, accentColor, 0.25f));
		img.setRGB(9, 7, lerpColor(HOPPER_VOID, accentColor, 0.25f));
		img.setRGB(6, 8, lerpColor(HOPPER_VOID, accentColor, 0.25f));
		img.setRGB(9, 8, lerpColor(HOPPER_VOID, accentColor, 0.25f));
		img.setRGB(7, 6, lerpColor(HOPPER_VOID, accentColor, 0.25f));
		img.setRGB(8, 6, lerpColor(HOPPER_VOID, accentColor, 0.25f));
		img.setRGB(7, 9, lerpColor(HOPPER_VOID, accentColor, 0.25f));
		img.setRGB(8, 9, lerpColor(HOPPER_VOID, accentColor, 0.25f));

		// HOPPER_RIVET on all four inner-plate corners.
		img.setRGB(2, 2, HOPPER_RIVET);
		img.setRGB(13, 2, HOPPER_RIVET);
		img.setRGB(2, 13, HOPPER_RIVET);
		img.setRGB(13, 13, HOPPER_RIVET);

		return toPng(img);
	}

	/**
	 * Inventory interior (16x16): deep radial void with corner brackets and
	 * accent glow.
	 */
	public static byte[] quantumHopperInside(int accentColor) {
		// Fills the whole 16×16 with one radial gradient, then draws an accent frame, a soft inner
		// accent ring and the bright-rimmed center on top; no fill or border comes first, since
		// the gradient already sets every pixel.
		BufferedImage img = create();

		// maxDist 10.6 is just under the corner distance: (0, 0) lies sqrt(7.5² + 7.5²) ≈ 10.61
		// from the center, so t is capped at 1 there and the corners get plain HOPPER_PLATE.
		float cx = 7.5f, cy = 7.5f, maxDist = 10.6f;
		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 16; x++) {
				float dx = x - cx, dy = y - cy;
				float dist = (float) Math.sqrt(dx * dx + dy * dy);
				float t = Math.min(1f, dist / maxDist);
				int base = lerpColor(HOPPER_ABYSS, HOPPER_PLATE, t);
				// A middle band, where t is between 0.25 and 0.75 (about 2.65 to 7.95 pixels from
				// the center), gets a 12% HOPPER_ENDER pull; the core and the outer rim get 4%. At
				// (7, 3) the distance is about 4.53 and t ≈ 0.43, so that pixel falls in the band.
				float enderT = (t > 0.25f && t < 0.75f) ? 0.12f : 0.04f;
				base = lerpColor(base, HOPPER_ENDER, enderT);
				img.setRGB(x, y, base);
			}
		}

		// Darkened accent frame at 3 and 12, with full accent on its four corners.
		hLine(img, 3, 12, 3, darken(accentColor));
		hLine(img, 3, 12, 12, darken(accentColor));
		vLine(img, 3, 4, 11, darken(accentColor));
		vLine(img, 12, 4, 11, darken(accentColor));
		img.setRGB(3, 3, accentColor);
		img.setRGB(12, 3, accentColor);
		img.setRGB(3, 12, accentColor);
		img.setRGB(12, 12, accentColor);

		// Tints columns 5 and 10 over rows 6–9, and rows 5 and 10 over columns 6–9, 22% toward the
		// accent, reading each current gradient pixel so its shading shows through; the four
		// corners of that ring stay untinted.
		for (int y = 6; y <= 9; y++) {
			img.setRGB(5, y, lerpColor(img.getRGB(5, y), accentColor, 0.22f));
			img.setRGB(10, y, lerpColor(img.getRGB(10, y), accentColor, 0.22f));
		}
		for (int x = 6; x <= 9; x++) {
			img.setRGB(x, 5, lerpColor(img.getRGB(x, 5), accentColor, 0.22f));
			img.setRGB(x, 10, lerpColor(img.getRGB(x, 10), accentColor, 0.22f));
		}

		// Same center block, 35% neighbors and 18% diagonals as the hopper top.
		img.setRGB(7, 7, HOPPER_ABYSS);
		img.setRGB(8, 7, HOPPER_ABYSS);
		img.setRGB(7, 8, HOPPER_ABYSS);
		img.setRGB(8, 8, HOPPER_ABYSS);
		img.setRGB(6, 7, lerpColor(HOPPER_VOID, accentColor, 0.35f));
		img.setRGB(9, 7, lerpColor(HOPPER_VOID, accentColor, 0.35f));
		img.setRGB(6, 8, lerpColor(HOPPER_VOID, accentColor, 0.35f));
		img.setRGB(9, 8, lerpColor(HOPPER_VOID, accentColor, 0.35f));
		img.setRGB(7, 6, lerpColor(HOPPER_VOID, accentColor, 0.35f));
		img.setRGB(8, 6, lerpColor(HOPPER_VOID, accentColor, 0.35f));
		img.setRGB(7, 9, lerpColor(HOPPER_VOID, accentColor, 0.35f));
		img.setRGB(8, 9, lerpColor(HOPPER_VOID, accentColor, 0.35f));
		img.setRGB(6, 6, lerpColor(HOPPER_VOID, accentColor, 0.18f));
		img.setRGB(9, 6, lerpColor(HOPPER_VOID, accentColor, 0.18f));
		img.setRGB(6, 9, lerpColor(HOPPER_VOID, accentColor, 0.18f));
		img.setRGB(9, 9, lerpColor(HOPPER_VOID, accentColor, 0.18f));

		return toPng(img);
	}

	/**
	 * Default-accent forms of the four hopper faces, each with QUANTUM_WHITE.
	 */
	public static byte[] quantumHopperTopDefault() {
		return quantumHopperTop(QUANTUM_WHITE);
	}

	public static byte[] quantumHopperSideDefault() {
		return quantumHopperSide(QUANTUM_WHITE);
	}

	public static byte[] quantumHopperBottomDefault() {
		return quantumHopperBottom(QUANTUM_WHITE);
	}

	public static byte[] quantumHopperInsideDefault() {
		return quantumHopperInside(QUANTUM_WHITE);
	}

	// ── Public API: Quantum Furnace ──────────────────────────────────────────

	public static byte[] quantumFurnaceTop(int accentColor) {
		// Layers a beveled border, a checkered plate, an accent square and a small dark aperture
		// with unevenly tinted edges, then corner rivets.
		BufferedImage img = create();
		fill(img, QF_BASE);
		// bevelBorder touches only the outermost ring, so rows and columns 1 and 14 keep QF_BASE
		// from the fill; the checker below starts at 2.
		bevelBorder(img, QF_LIGHT, QF_BASE, QF_DARK);
		for (int y = 2; y <= 13; y++)
			for (int x = 2; x <= 13; x++)
				img.setRGB(x, y, (x + y) % 2 == 0 ? QF_PLATE : QF_BASE);
		hLine(img, 3, 12, 3, accentColor);
		hLine(img, 3, 12, 12, accentColor);
		vLine(img, 3, 4, 11, accentColor);
		vLine(img, 12, 4, 11, accentColor);
		// A 4×4 aperture over 6–9 on both axes, inside the accent square.
		for (int y = 6; y <= 9; y++)
			for (int x = 6; x <= 9; x++)
				img.setRGB(x, y, QF_APERTURE);
		// Aperture edges get 20% accent on top, 15% on the left, 10% on the bottom and 8% on the
		// right. The vertical lines run after the horizontal ones, so the four aperture corners
		// take the column values.
		hLine(img, 6, 9, 6, lerpColor(QF_APERTURE, accentColor, 0.20f));
		hLine(img, 6, 9, 9, lerpColor(QF_APERTURE, accentColor, 0.10f));
		vLine(img, 6, 6, 9, lerpColor(QF_APERTURE, accentColor, 0.15f));
		vLine(img, 9, 6, 9, lerpColor(QF_APERTURE, accentColor, 0.08f));
		// Light rivets on the upper corners and dark ones on the lower, in step with the bevel's
		// light top and dark bottom.
		img.setRGB(2, 2, QF_LIGHT);
		img.setRGB(13, 2, QF_LIGHT);
		img.setRGB(2, 13, QF_DARK);
		img.setRGB(13, 13, QF_DARK);
		return toPng(img);
	}

	/**
	 * Side face with an edge border, an inner light and dark bevel, diagonal striping, two dark
	 * bands and two accent-tinted columns around a small accent center.
	 */
	public static byte[] quantumFurnaceSide(int accentColor) {
		BufferedImage img = create();
		fill(img, QF_BASE);
		border(img, QF_EDGE);
		hLine(img, 1, 14, 1, QF_LIGHT);
		hLine(img, 1, 14, 14, QF_DARK);
		vLine(img, 1, 2, 13, QF_LIGHT);
		vLine(img, 14, 2, 13, QF_DARK);
		for (int y = 3; y <= 12; y++) {
			for (int x = 3; x <= 12; x++) {
				// (x + y) % 3 == 0 picks every third diagonal for plate-colored stripes; (3, 3)
				// has sum 6 and starts one.
				img.setRGB(x, y, (x + y) % 3 == 0 ? QF_PLATE : QF_BASE);
			}
		}
		// Dark bands across rows 5 and 10; the tinted columns drawn next, over rows 4–11,
		// overwrite these bands where they cross columns 4 and 11.
		hLine(img, 3, 12, 5, QF_DARK);
		hLine(img, 3, 12, 10, QF_DARK);
		vLine(img, 4, 4, 11, lerpColor(QF_PLATE, accentColor, 0.28f));
		vLine(img, 11, 4, 11, lerpColor(QF_BASE, accentColor, 0.20f));
		// Center 2×2, slightly brighter accent on the upper pair and plain accent below.
		img.setRGB(7, 7, brighten(accentColor, 24));
		img.setRGB(8, 7, brighten(accentColor, 12));
		img.setRGB(7, 8, accentColor);
		img.setRGB(8, 8, accentColor);
		return toPng(img);
	}

	/**
	 * Idle front; it shares its layout with the lit form through the private overload.
	 */
	public static byte[] quantumFurnaceFront(int accentColor) {
		return quantumFurnaceFront(accentColor, false);
	}

	public static byte[] quantumFurnaceFrontLit(int accentColor) {
		return quantumFurnaceFront(accentColor, true);
	}

	/**
	 * Draws the front for both states with one layout; the lit flag only picks the colors of the
	 * checkered window, the highlights along its top and the strip below it.
	 */
	private static byte[] quantumFurnaceFront(int accentColor, boolean lit) {
		BufferedImage img = create();
		fill(img, QF_BASE);
		border(img, QF_EDGE);
		hLine(img, 1, 14, 1, QF_LIGHT);
		hLine(img, 1, 14, 14, QF_DARK);
		vLine(img, 1, 2, 13, QF_LIGHT);
		vLine(img, 14, 2, 13, QF_DARK);
		// The frame around the window takes a slight accent tint on its top and left and plain
		// QF_DARK on its bottom and right.
		hLine(img, 3, 12, 3, lerpColor(QF_PLATE, accentColor, 0.18f));
		hLine(img, 3, 12, 10, QF_DARK);
		vLine(img, 3, 3, 10, lerpColor(QF_PLATE, accentColor, 0.14f));
		vLine(img, 12, 3, 10, QF_DARK);
		for (int y = 4; y <= 9; y++) {
			for (int x = 4; x <= 11; x++) {
				int fill;
				if (lit) {
					// When lit, even-sum pixels blend 68% toward QF_FLAME and odd ones 48% toward
					// QF_EMBER; lerpColor(QF_APERTURE, QF_FLAME, 0.68f) gives (176, 76, 26). When
					// idle the window alternates QF_APERTURE and QF_GLASS.
					fill = (x + y) % 2 == 0 ? lerpColor(QF_APERTURE, QF_FLAME, 0.68f)
							: lerpColor(QF_GLASS, QF_EMBER, 0.48f);
				} else {
					fill = (x + y) % 2 == 0 ? QF_APERTURE : QF_GLASS;
				}
				img.setRGB(x, y, fill);
			}
		}
		// Flames when lit, accent glints when idle
		if (lit) {
			// Lit highlights overwrite parts of rows 4, 5 and 7 of the window with heat and flame
			// shades; the idle branch only sets four accent glints along row 4.
			img.setRGB(5, 4, QF_HEAT);
			img.setRGB(6, 4, brighten(QF_EMBER, 18));
			img.setRGB(9, 4, brighten(QF_EMBER, 18));
			img.setRGB(10, 4, QF_HEAT);
			img.setRGB(6, 5, brighten(QF_FLAME, 16));
			img.setRGB(7, 5, brighten(QF_EMBER, 20));
			img.setRGB(8, 5, brighten(QF_EMBER, 12));
			img.setRGB(9, 5, brighten(QF_FLAME, 8));
			img.setRGB(7, 7, brighten(QF_HEAT, 10));
			img.setRGB(8, 7, brighten(QF_HEAT, 6));
		} else {
			img.setRGB(5, 4, brighten(accentColor, 28));
			img.setRGB(6, 4, brighten(accentColor, 16));
			img.setRGB(9, 4, brighten(accentColor, 16));
			img.setRGB(10, 4, brighten(accentColor, 28));
		}
		// Strip below the window: QF_DARK in row 12 and, in row 13, plain coal when idle or coal
		// blended 52% toward flame when lit, closed by edge pixels in columns 4 and 11.
		hLine(img, 4, 11, 12, QF_DARK);
		hLine(img, 4, 11, 13, lit ? lerpColor(QF_COAL, QF_FLAME, 0.52f) : QF_COAL);
		vLine(img, 4, 12, 13, QF_EDGE);
		vLine(img, 11, 12, 13, QF_EDGE);
		// The middle of row 12 shows ember shades when lit and accent when idle; the lit block
		// then adds flame beside them and heat under them in row 13.
		img.setRGB(7, 12, lit ? QF_EMBER : accentColor);
		img.setRGB(8, 12, lit ? brighten(QF_EMBER, 12) : accentColor);
		if (lit) {
			img.setRGB(6, 12, brighten(QF_FLAME, 8));
			img.setRGB(9, 12, brighten(QF_FLAME, 8));
			img.setRGB(7, 13, brighten(QF_HEAT, 6));
			img.setRGB(8, 13, brighten(QF_HEAT, 6));
		}
		return toPng(img);
	}

	/**
	 * Default-accent forms using QF_DEFAULT_ACCENT.
	 */
	public static byte[] quantumFurnaceTopDefault() {
		return quantumFurnaceTop(QF_DEFAULT_ACCENT);
	}

	public static byte[] quantumFurnaceSideDefault() {
		return quantumFurnaceSide(QF_DEFAULT_ACCENT);
	}

	public static byte[] quantumFurnaceFrontDefault() {
		return quantumFurnaceFront(QF_DEFAULT_ACCENT);
	}

	public static byte[] quantumFurnaceFrontLitDefault() {
		return quantumFurnaceFrontLit(QF_DEFAULT_ACCENT);
	}

	// ── Public API: Guide Book ────────────────────────────────────────────────
	// 128×128 book: spine, cover with padlock emblem and letters, page edges.

	public static byte[] generateGuideBookTexture() {
		// The only texture here that is not 16×16; every position below is an absolute pixel
		// coordinate in this 128×128 canvas.
		final int S = 128;
		BufferedImage img = new BufferedImage(S, S, BufferedImage.TYPE_INT_ARGB);

		// Every pixel starts fully transparent, so any area not painted below stays see-through
		// around the book's shape.
		for (int y = 0; y < S; y++)
			for (int x = 0; x < S; x++)
				img.setRGB(x, y, 0x00000000);

		// ── Spine with edge trim ──────────────────────
		for (int y = 14; y <= 105; y++) {
			// The spine spans x 20–35 and y 14–105; columns 20–22 are dark, 33–35 light, the
			// middle base.
			for (int x = 20; x <= 35; x++) {
				int c = BOOK_SPINE;
				if (x <= 22) c = BOOK_SPINE_DK;          // Dark left edge
				if (x >= 33) c = BOOK_SPINE_LT;           // Light right edge
				img.setRGB(x, y, c);
			}
		}
		// Stitched dashes down the spine
		for (int y = 18; y <= 101; y += 6) {
			// Dash starts fall at y 18, 24, …, 96, giving 14 dashes of three rows each in columns
			// 27–28; the last covers 96–98, inside the 101 limit.
			for (int dy = 0; dy < 3 && y + dy <= 101; dy++) {
				img.setRGB(27, y + dy, BOOK_STITCH);
				img.setRGB(28, y + dy, BOOK_STITCH);
			}
		}
		// Spine rounded corners
		img.setRGB(20, 14, 0x00000000);
		// Clearing the two leftmost pixels of the spine's top and bottom rows rounds its outer
		// corners.
		img.setRGB(21, 14, 0x00000000);
		img.setRGB(20, 105, 0x00000000);
		img.setRGB(21, 105, 0x00000000);

		// ── Cover ────────────────────
		for (int y = 14; y <= 105; y++) {
			// The conditions run in order and later matches win: top and bottom rows dark, columns
			// 96–98 dark, then two highlight patches near the top left; (97, 15) fails both
			// highlight tests and stays dark.
			for (int x = 36; x <= 98; x++) {
				int c = BOOK_COVER;
				if (y <= 16 || y >= 103) c = BOOK_COVER_DK;        // Top/bottom shadow
				if (x >= 96) c = BOOK_COVER_DK;                   // Right edge shadow
				if (y >= 17 && y <= 19 && x <= 42) c = BOOK_COVER_LT;  // Top-left catch
				if (x >= 36 && x <= 38 && y >= 17 && y <= 30) c = BOOK_COVER_LT;

				// Subtle diagonal texture
				if ((x * 5 + y * 3) % 23 == 0) c = blend(c, BOOK_COVER_DK);
				// Both speckle rules average the chosen color with a cover shade through blend.
				// Under the first, (40, 33) gives 5·40 + 3·33 = 299 = 13 × 23, so BOOK_COVER (48,
				// 48, 56) becomes (40, 40, 48); this sparser rule, on multiples of 61 of 7x + 11y,
				// can then lighten the same pixel again.
				if ((x * 7 + y * 11) % 61 == 0) c = blend(c, BOOK_COVER_LT);
				img.setRGB(x, y, c);
			}
		}
		// Cover outer rounded corners
		img.setRGB(98, 14, 0x00000000);
		// Clearing these pixels rounds the cover's two right corners.
		img.setRGB(97, 14, 0x00000000);
		img.setRGB(98, 105, 0x00000000);
		img.setRGB(97, 105, 0x00000000);

		// Accent bands near the top and bottom of the cover
		for (int x = 36; x <= 98; x++) {
			// Three-row bands at rows 20–22 and 99–101 across the cover width, the middle row
			// DIGITAL_GLOW and the outer rows its darkened form.
			for (int t = 0; t < 3; t++) {
				int c = (t == 1) ? DIGITAL_GLOW : darken(DIGITAL_GLOW);
				img.setRGB(x, 20 + t, c);
				img.setRGB(x, 99 + t, c);
			}
		}
		// Marks along the top band
		for (int x = 42; x <= 92; x += 8) {
			// Seven two-pixel marks in row 21, starting at x 42, 50, …, 90.
			img.setRGB(x, 21, DIGITAL_LATCH);
			img.setRGB(x + 1, 21, DIGITAL_LATCH);
		}

		// Left and right edges of the framed area
		for (int y = 20; y <= 101; y++) {
			// Darkened glow down columns 36 and 98 for rows 20–101 joins the two bands into a
			// frame; at column 36 it covers the left highlight patch from row 20 to 30.
			img.setRGB(36, y, darken(DIGITAL_GLOW));
			img.setRGB(98, y, darken(DIGITAL_GLOW));
		}

		// ── Page edges ───────────────────────
		// Along the bottom
		for (int layer = 0; layer < 5; layer++) {
			// Five bottom layers at rows 106–110 alternate light and dark, each one pixel shorter
			// at both ends: layer 0 runs x 28–92, layer 4 x 32–88.
			int py = 106 + layer;
			int c = (layer % 2 == 0) ? BOOK_PAGES : BOOK_PAGES_DK;
			for (int x = 28 + layer; x <= 92 - layer; x++) {
				img.setRGB(x, py, c);
			}
		}
		// Along the right side
		for (int layer = 0; layer < 4; layer++) {
			// Four right-edge columns 99–102, each trimmed by one row at top and bottom per layer,
			// from rows 18–105 down to 21–102.
			int px = 99 + layer;
			int c = (layer % 2 == 0) ? BOOK_PAGES : BOOK_PAGES_DK;
			for (int y = 18 + layer; y <= 105 - layer; y++) {
				img.setRGB(px, y, c);
			}
		}
		// Top page line (highlighted)
		for (int x = 30; x <= 90; x++) {
			// Row 106 takes the lighter page color over x 30–90 after the layer loop, leaving the
			// layer color at x 28–29 and 91–92.
			img.setRGB(x, 106, BOOK_PAGES_LT);
		}

		// ── Padlock emblem on cover ──────────────────────────────────────
		int cx = 67, cy = 52;
		// Shackle arc
		for (int dy = -16; dy <= -6; dy++) {
			// Pixels 6 to 10 units from the lock center and 6 to 16 rows above it form the upper
			// part of a ring, 17 columns wide, as the shackle arc.
			for (int dx = -8; dx <= 8; dx++) {
				double dist = Math.sqrt(dx * dx + dy * dy);
				if (dist >= 6 && dist <= 10 && dy <= -6) {
					int px = cx + dx, py = cy + dy;
					if (px >= 0 && px < S && py >= 0 && py < S)
						img.setRGB(px, py, DIGITAL_GLOW);
				}
			}
		}
		// Shackle legs
		for (int dy = -10; dy <= -4; dy++) {
			// Legs at x 59–60 and 74–75 over rows 42–48 join the arc to the body.
			img.setRGB(cx - 8, cy + dy, DIGITAL_GLOW);
			img.setRGB(cx - 7, cy + dy, DIGITAL_GLOW);
			img.setRGB(cx + 7, cy + dy, DIGITAL_GLOW);
			img.setRGB(cx + 8, cy + dy, DIGITAL_GLOW);
		}
		// Lock body (tapers toward the bottom)
		for (int dy = -4; dy <= 18; dy++) {
			// The half-width is 14 for the upper rows (dy ≤ 4), then one less per row: 8 at dy =
			// 10 and 0 at dy = 18, a single pixel.
			int halfW = (dy <= 4) ? 14 : (14 - (dy - 4));
			halfW = Math.max(0, halfW);
			for (int dx = -halfW; dx <= halfW; dx++) {
				int px = cx + dx, py = cy + dy;
				if (px < 0 || px >= S || py < 0 || py >= S) continue;
				int c = DIGITAL_LATCH;
				// Pixels within two of the side edge, the top two rows and the bottom three take
				// DIGITAL_GLOW; the inner area, more than four from the edge with dy from −1 to
				// 13, is then overwritten with darkened DIGITAL_LATCH (40, 168, 40); the rest
				// stays DIGITAL_LATCH.
				if (Math.abs(dx) >= halfW - 2 || dy <= -3 || dy >= 16) c = DIGITAL_GLOW;
				if (Math.abs(dx) < halfW - 4 && dy > -2 && dy < 14) c = darken(DIGITAL_LATCH);
				img.setRGB(px, py, c);
			}
		}
		// Lock body outline
		for (int dy = -6; dy <= 20; dy++) {
			// The outline uses half-width 15, one pixel outside the body, and spans dy −6 to 20,
			// two rows beyond each end; from dy = 19 on, Math.max holds the width at 0, so those
			// rows mark only column 67.
			int halfW = (dy <= 4) ? 15 : (15 - (dy - 4));
			halfW = Math.max(0, halfW);
			int y = cy + dy;
			int lx = cx - halfW, rx = cx + halfW;
			if (lx >= 0 && lx < S && y >= 0 && y < S) img.setRGB(lx, y, darken(DIGITAL_GLOW));
			if (rx >= 0 && rx < S && y >= 0 && y < S) img.setRGB(rx, y, darken(DIGITAL_GLOW));
		}
		// Keyhole slot
		for (int dy = 2; dy <= 10; dy++) {
			// The slot is five pixels wide (dx −2 to 2) for dy 2–5, then three wide down to dy 10.
			int w = dy <= 5 ? 2 : 1;
			for (int dx = -w; dx <= w; dx++) {
				img.setRGB(cx + dx, cy + dy, DIGITAL_DARK);
			}
		}
		// Keyhole round top
		for (int dy = -1; dy <= 3; dy++) {
			for (int dx = -3; dx <= 3; dx++) {
				// A disc of radius 3 around the lock center, clipped so its top two rows are not
				// drawn; it overlaps the slot's upper end to form the keyhole.
				if (dx * dx + dy * dy <= 9) {
					img.setRGB(cx + dx, cy + dy, DIGITAL_DARK);
				}
			}
		}

		// ── "DC" letters below the emblem ───────────────────────────────────────
		int tx = 58, ty = 80;
		// Both letters are seven pixels tall and four wide in darkened DIGITAL_LATCH, the second
		// starting six columns after the first.
		int tc = darken(DIGITAL_LATCH);
		// "D"
		for (int dy = 0; dy < 7; dy++) img.setRGB(tx, ty + dy, tc);
		img.setRGB(tx + 1, ty, tc);
		img.setRGB(tx + 2, ty, tc);
		img.setRGB(tx + 3, ty + 1, tc);
		img.setRGB(tx + 3, ty + 2, tc);
		img.setRGB(tx + 3, ty + 3, tc);
		img.setRGB(tx + 3, ty + 4, tc);
		img.setRGB(tx + 1, ty + 6, tc);
		img.setRGB(tx + 2, ty + 6, tc);
		// "C"
		int tx2 = tx + 6;
		img.setRGB(tx2 + 1, ty, tc);
		img.setRGB(tx2 + 2, ty, tc);
		img.setRGB(tx2 + 3, ty, tc);
		img.setRGB(tx2, ty + 1, tc);
		img.setRGB(tx2, ty + 2, tc);
		img.setRGB(tx2, ty + 3, tc);
		img.setRGB(tx2, ty + 4, tc);
		img.setRGB(tx2, ty + 5, tc);
		img.setRGB(tx2 + 1, ty + 6, tc);
		img.setRGB(tx2 + 2, ty + 6, tc);
		img.setRGB(tx2 + 3, ty + 6, tc);

		return toPng(img);
	}

	/**
	 * Draws the key in layers, later ones overwriting earlier pixels: bow outline, bow fill and
	 * shading, bow hole with accent, stem, then the bit with its notches.
	 */
	public static byte[] generateDigitalKeyTexture() {
		BufferedImage img = create();
		// Everything not drawn below stays at alpha 0.
		clear(img);

		// Bow outline
		hLine(img, 3, 5, 3, KEY_EDGE);
		hLine(img, 2, 6, 4, KEY_EDGE);
		img.setRGB(2, 4, KEY_EDGE);
		img.setRGB(6, 4, KEY_EDGE);
		for (int y = 5; y <= 10; y++) { img.setRGB(1, y, KEY_EDGE); img.setRGB(7, y, KEY_EDGE); }
		hLine(img, 2, 6, 11, KEY_EDGE);
		hLine(img, 3, 5, 12, KEY_EDGE);

		// Filling the bow body replaces the outline at x 3–5 in rows 4 and 11, so only the end
		// pixels of those rows stay KEY_EDGE.
		hLine(img, 3, 5, 4, KEY_BODY);
		for (int y = 5; y <= 10; y++) for (int x = 2; x <= 6; x++) img.setRGB(x, y, KEY_BODY);
		hLine(img, 3, 5, 11, KEY_BODY);

		img.setRGB(3, 4, KEY_BRIGHT); img.setRGB(4, 4, KEY_BRIGHT);
		img.setRGB(2, 5, KEY_BRIGHT); img.setRGB(2, 6, KEY_BRIGHT);
		hLine(img, 3, 5, 5, KEY_BRIGHT);
		img.setRGB(5, 11, KEY_DARK); img.setRGB(6, 10, KEY_DARK); img.setRGB(6, 9, KEY_DARK);

		// Bow hole + accent edge
		for (int y = 6; y <= 9; y++) for (int x = 3; x <= 5; x++) img.setRGB(x, y, KEY_VOID);
		// The hole over x 3–5, y 6–9 gets a KEY_DEEP top row and left column and a KEY_EDGE bottom
		// row, with the accent pair set on the bow wall at x 2.
		hLine(img, 3, 5, 6, KEY_DEEP);
		hLine(img, 3, 5, 9, KEY_EDGE);
		img.setRGB(3, 7, KEY_DEEP); img.setRGB(3, 8, KEY_DEEP);
		img.setRGB(2, 7, DKEY_ACCENT); img.setRGB(2, 8, DKEY_ACCENT);
		img.setRGB(2, 6, DKEY_ACCENT_DK); img.setRGB(2, 9, DKEY_ACCENT_DK);
		// Stem
		for (int y = 6; y <= 9; y++) for (int x = 7; x <= 9; x++) img.setRGB(x, y, KEY_BODY);
		hLine(img, 7, 9, 6, KEY_BRIGHT); hLine(img, 7, 9, 9, KEY_DARK); hLine(img, 7, 9, 7, KEY_MID);

		// Bit: panel + outline + notches
		for (int y = 5; y <= 10; y++) for (int x = 10; x <= 14; x++) img.setRGB(x, y, KEY_BODY);
		// The bit panel over x 10–14, y 5–10 is outlined on top, bottom and right; its left side
		// meets the stem.
		hLine(img, 10, 14, 5, KEY_EDGE);
		hLine(img, 10, 14, 10, KEY_EDGE);
		vLine(img, 14, 5, 10, KEY_EDGE);
		hLine(img, 10, 13, 6, KEY_BRIGHT);
		hLine(img, 10, 13, 9, KEY_DARK);
		// Setting 0 makes (11, 10) and (13, 10) fully transparent, cutting notches into the bit's
		// bottom edge; the KEY_VOID pixels above them shade the notch walls.
		img.setRGB(11, 9, KEY_VOID); img.setRGB(11, 10, 0);
		img.setRGB(13, 8, KEY_VOID); img.setRGB(13, 9, KEY_VOID); img.setRGB(13, 10, 0); img.setRGB(14, 10, KEY_VOID);
		img.setRGB(11, 8, KEY_DEEP); img.setRGB(13, 7, KEY_DEEP);
		img.setRGB(10, 7, KEY_MID); img.setRGB(12, 7, KEY_MID);
		img.setRGB(10, 8, KEY_MID); img.setRGB(12, 8, DKEY_ACCENT_DK);
		img.setRGB(14, 7, DKEY_ACCENT); img.setRGB(14, 8, DKEY_ACCENT_DK);

		return toPng(img);
	}

	/** Tint layer for the digital key. */
	public static byte[] generateDigitalKeyTintTexture() {
		// Paints only a small block at x 0–7, y 8–13 in near-white shades; the rest of the 16×16
		// stays transparent.
		BufferedImage img = create();
		clear(img);

		keyGlowPanel(img, 0, 8, 1, 11, 0xFFFFFFFF, 0xFFD9F7EB, 0xFFB6E7D2);

		// Columns 2–4 step from white in row 8 to darker tints in rows 11–13.
		rect(img, 2, 8, 4, 8, 0xFFFFFFFF);
		rect(img, 2, 9, 4, 9, 0xFFE9FFFA);
		rect(img, 2, 10, 4, 10, 0xFFD7F8EC);
		rect(img, 2, 11, 4, 13, 0xFFBFEFDD);

		keyGlowPanel(img, 5, 8, 6, 11, 0xFFFFFFFF, 0xFFD8FFF2, 0xFFBFEFDD);
		rect(img, 7, 8, 7, 9, 0xFFFFFFFF);
		rect(img, 7, 10, 7, 10, 0xFFE6FFF7);
		img.setRGB(3, 12, DKEY_ACCENT);
		img.setRGB(6, 9, DKEY_ACCENT_DK);

		return toPng(img);
	}

	/**
	 * Same construction as the digital key, with QKEY_* colors in the hole, on the stem and in the
	 * bit, and a few outline pixels in different places.
	 */
	public static byte[] generateQuantumKeyTexture() {
		BufferedImage img = create();
		clear(img);

		// Bow outline
		img.setRGB(3, 3, KEY_EDGE);
		hLine(img, 4, 5, 3, KEY_EDGE);
		hLine(img, 2, 6, 4, KEY_EDGE);
		img.setRGB(1, 5, KEY_EDGE); img.setRGB(7, 5, KEY_EDGE);
		for (int y = 5; y <= 10; y++) { img.setRGB(1, y, KEY_EDGE); img.setRGB(7, y, KEY_EDGE); }
		img.setRGB(1, 10, KEY_EDGE); img.setRGB(7, 10, KEY_EDGE);
		hLine(img, 2, 6, 11, KEY_EDGE);
		img.setRGB(3, 12, KEY_EDGE); hLine(img, 4, 5, 12, KEY_EDGE);

		// Bow body
		hLine(img, 4, 5, 4, KEY_BODY);
		for (int y = 5; y <= 10; y++) for (int x = 2; x <= 6; x++) img.setRGB(x, y, KEY_BODY);
		hLine(img, 3, 5, 11, KEY_BODY);
		// Redraws x 3–5 of rows 4 and 11 as KEY_EDGE over the body just filled; the KEY_DEEP
		// pixels at x 4–5 then replace part of each row.
		hLine(img, 3, 5, 4, KEY_EDGE); hLine(img, 3, 5, 11, KEY_EDGE);
		img.setRGB(4, 4, KEY_DEEP); img.setRGB(5, 4, KEY_DEEP);
		img.setRGB(4, 11, KEY_DEEP); img.setRGB(5, 11, KEY_DEEP);
		img.setRGB(2, 5, KEY_BRIGHT); img.setRGB(2, 6, KEY_BRIGHT);
		img.setRGB(3, 5, KEY_BRIGHT); img.setRGB(4, 5, KEY_BRIGHT);
		img.setRGB(6, 9, KEY_DARK); img.setRGB(6, 10, KEY_DARK); img.setRGB(5, 10, KEY_DARK);

		// Bow hole
		for (int y = 6; y <= 9; y++) for (int x = 3; x <= 5; x++) img.setRGB(x, y, QKEY_VOID);
		hLine(img, 3, 5, 6, KEY_DEEP);
		hLine(img, 3, 5, 9, KEY_EDGE);
		img.setRGB(3, 7, KEY_DEEP); img.setRGB(3, 8, KEY_DEEP);
		// Quantum accent pixels
		img.setRGB(4, 7, QKEY_ACCENT); img.setRGB(4, 8, QKEY_SHIMMER);
		// With the accent pair just placed at x 4 inside the hole, this key shows accent in the
		// hole as well as on the bow wall at x 2.
		img.setRGB(2, 7, QKEY_ACCENT); img.setRGB(2, 8, QKEY_ACCENT);
		img.setRGB(2, 6, QKEY_ACCENT_DK); img.setRGB(2, 9, QKEY_ACCENT_DK);
		// Stem
		for (int y = 6; y <= 9; y++) for (int x = 7; x <= 9; x++) img.setRGB(x, y, KEY_BODY);
		hLine(img, 7, 9, 6, KEY_BRIGHT); hLine(img, 7, 9, 9, KEY_DARK);
		hLine(img, 7, 9, 7, QKEY_ACCENT_DK); hLine(img, 7, 9, 8, KEY_MID);

		// Bit: panel + outline + notches
		for (int y = 5; y <= 10; y++) for (int x = 10; x <= 14; x++) img.setRGB(x, y, KEY_BODY);
		hLine(img, 10, 14, 5, KEY_EDGE);
		hLine(img, 10, 14, 10, KEY_EDGE);
		vLine(img, 14, 5, 10, KEY_EDGE);
		hLine(img, 10, 13, 6, KEY_BRIGHT);
		hLine(img, 10, 13, 9, KEY_DARK);
		img.setRGB(11, 9, KEY_VOID); img.setRGB(11, 10, 0);
		img.setRGB(13, 8, KEY_VOID); img.setRGB(13, 9, KEY_VOID); img.setRGB(13, 10, 0); img.setRGB(14, 10, KEY_VOID);
		img.setRGB(11, 8, KEY_DEEP); img.setRGB(13, 7, KEY_DEEP);
		img.setRGB(10, 7, KEY_MID); img.setRGB(12, 7, QKEY_ACCENT_DK);
		img.setRGB(10, 8, KEY_MID); img.setRGB(12, 8, QKEY_ACCENT_DK);
		img.setRGB(14, 7, QKEY_ACCENT); img.setRGB(14, 8, QKEY_SHIMMER);
		// Drawn last, these outline pixels override the KEY_BRIGHT highlight at (3, 5), the
		// KEY_DARK shade at (5, 10) and body pixels at the other two spots.
		img.setRGB(3, 5, KEY_EDGE); img.setRGB(5, 5, KEY_EDGE);
		img.setRGB(3, 10, KEY_EDGE); img.setRGB(5, 10, KEY_EDGE);

		return toPng(img);
	}

	/** Tint layer for the quantum key. */
	public static byte[] generateQuantumKeyTintTexture() {
		// Same block as the digital tint layer with violet-leaning shades and single QKEY_SHIMMER
		// pixels.
		BufferedImage img = create();
		clear(img);

		keyGlowPanel(img, 0, 8, 1, 11, 0xFFFFFFFF, 0xFFF1E4FF, 0xFFD7C0EF);
		img.setRGB(1, 10, QKEY_SHIMMER);

		rect(img, 2, 8, 4, 8, 0xFFF8F1FF);
		rect(img, 2, 9, 4, 9, 0xFFFFFFFF);
		rect(img, 2, 10, 4, 10, 0xFFEADFFF);
		rect(img, 2, 11, 4, 13, 0xFFD9C3F2);

		keyGlowPanel(img, 5, 8, 6, 11, 0xFFFFFFFF, 0xFFF2E6FF, 0xFFDCC8F4);
		img.setRGB(5, 9, QKEY_SHIMMER);
		img.setRGB(6, 10, QKEY_SHIMMER);
		rect(img, 7, 8, 7, 9, 0xFFFFFFFF);
		rect(img, 7, 10, 7, 10, 0xFFE7D7FF);

		img.setRGB(3, 12, QKEY_ACCENT);
		img.setRGB(6, 11, QKEY_ACCENT_DK);

		return toPng(img);
	}

	// ── Key helpers ────────────────────────────────────────────────────

	/** General key panel: fill + border + lit/shadow edges. */
	private static void keyPanel(BufferedImage img, int x1, int y1, int x2, int y2,
			int fill, int highlight, int shadow) {
		// Fills, outlines in KEY_EDGE, then replaces the top and left outline between the corners
		// with highlight and the bottom and right with shadow; the corners stay KEY_EDGE. Each
		// edge needs a length of at least three (x2 − x1 ≥ 2 or y2 − y1 ≥ 2) so the span between
		// its corners is not empty.
		rect(img, x1, y1, x2, y2, fill);
		outlineRect(img, x1, y1, x2, y2, KEY_EDGE);
		if (x2 - x1 >= 2) hLine(img, x1 + 1, x2 - 1, y1, highlight);
		if (y2 - y1 >= 2) vLine(img, x1, y1 + 1, y2 - 1, highlight);
		if (x2 - x1 >= 2) hLine(img, x1 + 1, x2 - 1, y2, shadow);
		if (y2 - y1 >= 2) vLine(img, x2, y1 + 1, y2 - 1, shadow);
	}

	/** Glow panel: bright fill, outline, shadowed bottom edge. */
	private static void keyGlowPanel(BufferedImage img, int x1, int y1, int x2, int y2,
			int bright, int mid, int shadow) {
		// The outline uses the mid color; when the panel is at least two rows tall, its whole
		// bottom row, corners included, becomes the shadow color.
		rect(img, x1, y1, x2, y2, bright);
		outlineRect(img, x1, y1, x2, y2, mid);
		if (y2 - y1 >= 1) {
			hLine(img, x1, x2, y2, shadow);
		}
	}

	// ── Dye accent mapping ──────────────────────────────────────────────────

	public static int dyeAccentColor(class_1767 color) {
		// Maps each listed constant to a fixed opaque accent color. The switch expression has 16
		// cases and no default, so it compiles only if they cover every constant of class_1767; a
		// null argument throws NullPointerException.
		return switch (color) {
			case field_7952 -> 0xFFF0F0F0;
			case field_7946 -> 0xFFF09020;
			case field_7958 -> 0xFFD040D0;
			case field_7951 -> 0xFF60A0F0;
			case field_7947 -> 0xFFF0E040;
			case field_7961 -> 0xFF60E060;
			case field_7954 -> 0xFFF080A0;
			case field_7944 -> 0xFF808080;
			case field_7967 -> 0xFFA0A0A0;
			case field_7955 -> 0xFF40C0C0;
			case field_7945 -> 0xFF8040D0;
			case field_7966 -> 0xFF4040D0;
			case field_7957 -> 0xFF906030;
			case field_7942 -> 0xFF408040;
			case field_7964 -> 0xFFD04040;
			case field_7963 -> 0xFF404040;
		};
	}

	// ── Internal helpers ──────────────────────────────────────────────────────

	private static BufferedImage create() {
		// Every 16×16 face starts here, as ARGB with all pixels initially zero, that is
		// transparent black.
		return new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
	}

	private static BufferedImage create(int size) {
		return new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
	}

	private static void clear(BufferedImage img) {
		// Sets every pixel to transparent, whatever the image size.
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				img.setRGB(x, y, 0x00000000);
	}

	/**
	 * Bounds are inclusive at both ends; nothing is clipped, so coordinates outside the image make
	 * setRGB throw.
	 */
	private static void rect(BufferedImage img, int x1, int y1, int x2, int y2, int color) {
		for (int y = y1; y <= y2; y++)
			for (int x = x1; x <= x2; x++)
				img.setRGB(x, y, color);
	}

	private static void outlineRect(BufferedImage img, int x1, int y1, int x2, int y2, int color) {
		// Each corner is written twice with the same color; a rectangle one pixel tall or wide
		// simply ends up filled.
		hLine(img, x1, x2, y1, color);
		hLine(img, x1, x2, y2, color);
		vLine(img, x1, y1, y2, color);
		vLine(img, x2, y1, y2, color);
	}

	private static void fill(BufferedImage img, int color) {
		// Covers only the first 16×16 pixels whatever the image size; every caller passes a
		// create() image.
		for (int y = 0; y < 16; y++)
			for (int x = 0; x < 16; x++)
				img.setRGB(x, y, color);
	}

	private static void border(BufferedImage img, int color) {
		// The outermost one-pixel ring of a 16×16 image.
		hLine(img, 0, 15, 0, color);
		hLine(img, 0, 15, 15, color);
		vLine(img, 0, 0, 15, color);
		vLine(img, 15, 0, 15, color);
	}

	private static void bevelBorder(BufferedImage img, int highlight, int mid, int shadow) {
		// Top row and left column get the highlight, bottom row and right column the shadow; then
		// the top-right and bottom-left corners, where a lit and a shaded edge meet, are set to
		// mid, leaving top-left as highlight and bottom-right as shadow.
		hLine(img, 0, 15, 0, highlight);
		vLine(img, 0, 1, 14, highlight);
		hLine(img, 0, 15, 15, shadow);
		vLine(img, 15, 1, 14, shadow);
		img.setRGB(15, 0, mid);
		img.setRGB(0, 15, mid);
	}

	private static void hLine(BufferedImage img, int x1, int x2, int y, int color) {
		// Inclusive range; when x1 > x2 nothing is drawn, and vLine behaves the same for y.
		for (int x = x1; x <= x2; x++)
			img.setRGB(x, y, color);
	}

	private static void vLine(BufferedImage img, int x, int y1, int y2, int color) {
		for (int y = y1; y <= y2; y++)
			img.setRGB(x, y, color);
	}

	private static int darken(int color) {
		// Subtracts 40 from each channel, stopping at 0, and always returns an opaque color,
		// dropping the input alpha; 0xFF50D050 becomes 0xFF28A828.
		int r = Math.max(0, ((color >> 16) & 0xFF) - 40);
		int g = Math.max(0, ((color >> 8) & 0xFF) - 40);
		int b = Math.max(0, (color & 0xFF) - 40);
		return 0xFF000000 | (r << 16) | (g << 8) | b;
	}

	private static int blend(int c1, int c2) {
		// Integer average of each channel, rounded down, with alpha forced opaque; (48, 48, 56)
		// and (32, 32, 40) give (40, 40, 48).
		int r = (((c1 >> 16) & 0xFF) + ((c2 >> 16) & 0xFF)) / 2;
		int g = (((c1 >> 8) & 0xFF) + ((c2 >> 8) & 0xFF)) / 2;
		int b = ((c1 & 0xFF) + (c2 & 0xFF)) / 2;
		return 0xFF000000 | (r << 16) | (g << 8) | b;
	}

	private static int brighten(int color, int amount) {
		// Adds amount to each channel, capped at 255, and returns an opaque color; the default
		// digital accent (224, 224, 232) plus 40 gives white.
		int r = Math.min(255, ((color >> 16) & 0xFF) + amount);
		int g = Math.min(255, ((color >> 8) & 0xFF) + amount);
		int b = Math.min(255, (color & 0xFF) + amount);
		return 0xFF000000 | (r << 16) | (g << 8) | b;
	}

	private static int lerpColor(int c0, int c1, float t) {
		// Linear mix per channel, truncated toward zero: t = 0 returns c0 and t = 1 returns c1,
		// both forced opaque. Every call in this class passes t from 0 to 1, which keeps each
		// channel within 0–255; 0x141424 and (224, 224, 232) at 0.45 give (111, 111, 124).
		float u = 1f - t;
		int r = (int) (((c0 >> 16) & 0xFF) * u + ((c1 >> 16) & 0xFF) * t);
		int g = (int) (((c0 >> 8) & 0xFF) * u + ((c1 >> 8) & 0xFF) * t);
		int b = (int) ((c0 & 0xFF) * u + (c1 & 0xFF) * t);
		return 0xFF000000 | (r << 16) | (g << 8) | b;
	}

	private static byte[] toPng(BufferedImage img) {
		// Encodes into memory as PNG; a ByteArrayOutputStream needs no closing, and any
		// IOException from ImageIO is rethrown unchecked so callers need no throws clause.
		try {
			var baos = new ByteArrayOutputStream();
			ImageIO.write(img, "PNG", baos);
			return baos.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException("Failed to encode PNG", e);
		}
	}
}
