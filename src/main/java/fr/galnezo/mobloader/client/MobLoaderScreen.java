/*
 * Draws the mob loader container screen, taking all of its state from the MobLoaderMenu on each
 * frame. It picks one of two background textures depending on whether the menu shows master
 * controls, draws as much of the progress arrow as the menu reports, and shades the master slot
 * while it is locked. It also prints the title, the stored and capacity XP and the inventory
 * label, and shows hover tooltips for the master, input and output slots at fixed GUI offsets.
 */
package fr.galnezo.mobloader.client;

import fr.galnezo.mobloader.menu.MobLoaderMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

public class MobLoaderScreen extends AbstractContainerScreen<MobLoaderMenu>
{
	private static final Identifier BACKGROUND = Identifier.fromNamespaceAndPath(
			"mobloader",
			"textures/gui/container/mob_loader.png");
	private static final Identifier BACKGROUND_WITHOUT_MASTER = Identifier.fromNamespaceAndPath(
			"mobloader",
			"textures/gui/container/mob_loader_without_master.png");
	private static final Identifier PROGRESS_ARROW = Identifier.fromNamespaceAndPath(
			"mobloader",
			"textures/gui/container/mob_loader_progress.png");
	private static final int PROGRESS_ARROW_WIDTH = 19;
	private static final int PROGRESS_ARROW_HEIGHT = 13;
	private static final int PROGRESS_ARROW_X = 77;
	private static final int PROGRESS_ARROW_Y = 38;

	public MobLoaderScreen(MobLoaderMenu menu, Inventory inventory, Component title)
	{
		super(menu, inventory, title);
		// Moves the inventory label down to y 72, below the stored XP line drawn at y 60.
		this.inventoryLabelY = 72;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick)
	{
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		// Slot origins relative to the GUI. All three slots are 16 by 16 at the same y, and the
		// master slot position matches the grey overlay in extractBackground.
		int masterX = this.leftPos + 16;
		int inputX = this.leftPos + 58;
		int outputX = this.leftPos + 100;
		int slotY = this.topPos + 36;

		// The master slot tooltip appears only when master controls are shown. Its text prefers
		// the area-limit warning, then the enabled text with an optional torch count, then the
		// locked text, and singular or plural keys are chosen by comparing the count with 1.
		if (this.menu.shouldShowMasterControls() && inside(mouseX, mouseY, masterX, slotY, 16, 16))
		{
			List<Component> tooltip = new ArrayList<>();
			if (this.menu.isAreaLimitReached())
			{
				int limit = this.menu.getConfiguredAreaLimit();
				tooltip.add(Component.translatable(
						limit == 1 ? "screen.mobloader.area_limit_tooltip_singular" : "screen.mobloader.area_limit_tooltip_plural",
						limit));
			}
			else if (this.menu.isMasterSlotEnabled())
			{
				tooltip.add(Component.translatable("screen.mobloader.master_tooltip"));
				int torchCount = this.menu.getMasterTorchCount();
				if (torchCount > 0)
				{
					tooltip.add(Component.translatable(
							torchCount == 1 ? "screen.mobloader.simulated_player_below_singular" : "screen.mobloader.simulated_player_below_plural",
							torchCount));
				}
			}
			else
			{
				tooltip.add(Component.translatable("screen.mobloader.master_locked_tooltip"));
			}

			graphics.setComponentTooltipForNextFrame(this.font, tooltip, mouseX, mouseY);
		}
		else if (inside(mouseX, mouseY, inputX, slotY, 16, 16))
		{
			graphics.setTooltipForNextFrame(Component.translatable("screen.mobloader.empty_bottles"), mouseX, mouseY);
		}
		else if (inside(mouseX, mouseY, outputX, slotY, 16, 16))
		{
			graphics.setTooltipForNextFrame(Component.translatable("screen.mobloader.xp_bottles"), mouseX, mouseY);
		}
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick)
	{
		super.extractBackground(graphics, mouseX, mouseY, partialTick);
		Identifier background = this.menu.shouldShowMasterControls() ? BACKGROUND : BACKGROUND_WITHOUT_MASTER;
		// Draws the full 176x166 texture sheet at the GUI origin, sized to imageWidth by
		// imageHeight.
		graphics.blit(RenderPipelines.GUI_TEXTURED, background, this.leftPos, this.topPos, 0.0F, 0.0F, this.imageWidth, this.imageHeight, 176, 166);

		// The menu's result is used as the number of arrow columns drawn from the left of the
		// 19x13 texture, so the arrow grows left to right; 0 or less draws nothing.
		int progressWidth = this.menu.getConversionProgressPixels(PROGRESS_ARROW_WIDTH);
		if (progressWidth > 0)
		{
			graphics.blit(RenderPipelines.GUI_TEXTURED, PROGRESS_ARROW, this.leftPos + PROGRESS_ARROW_X, this.topPos + PROGRESS_ARROW_Y, 0.0F, 0.0F, progressWidth, PROGRESS_ARROW_HEIGHT, PROGRESS_ARROW_WIDTH, PROGRESS_ARROW_HEIGHT);
		}

		// Greys out the master slot while it is locked
		if (this.menu.shouldShowMasterControls() && !this.menu.isMasterSlotEnabled())
		{
			// The 0x99 alpha keeps the slot contents visible under the grey.
			graphics.fill(this.leftPos + 16, this.topPos + 36, this.leftPos + 16 + 16, this.topPos + 36 + 16, 0x99555555);
		}
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY)
	{
		guiGraphics.text(this.font, this.title, 8, 6, 0xFF404040, false);
		// Both values are read from the menu on every frame, so the line follows the synced data
		// without extra state here.
		Component xpText = Component.translatable("screen.mobloader.stored_xp", this.menu.getStoredXp(), this.menu.getXpCapacity());
		guiGraphics.text(this.font, xpText, 8, 60, 0xFF404040, false);
		guiGraphics.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0xFF404040, false);
	}

	/**
	 * Bounds are half-open: a slot at x 16 with width 16 covers 16 to 31, so adjacent edges never
	 * both match.
	 */
	private static boolean inside(int mouseX, int mouseY, int x, int y, int width, int height)
	{
		return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
	}
}
