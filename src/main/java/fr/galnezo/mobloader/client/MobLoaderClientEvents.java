/*
 * Adds a gray stored-XP line to the tooltip of experience bottles that carry a positive BOTTLED_XP
 * component, and register hooks that handler onto the tooltip event bus at most once.
 */
package fr.galnezo.mobloader.client;

import fr.galnezo.mobloader.MobLoader;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

public final class MobLoaderClientEvents
{
	private static boolean registered;

	private MobLoaderClientEvents()
	{
	}

	public static void register()
	{
		// The flag stops repeated register calls from adding the same listener again, which would
		// print the line once per registration.
		if (registered)
		{
			return;
		}

		registered = true;
		ItemTooltipEvent.BUS.addListener(MobLoaderClientEvents::onItemTooltip);
	}

	private static void onItemTooltip(ItemTooltipEvent event)
	{
		if (!event.getItemStack().is(Items.EXPERIENCE_BOTTLE))
		{
			return;
		}

		Integer storedXp = event.getItemStack().get(MobLoader.BOTTLED_XP.get());
		// Bottles without the component, or with zero or negative XP, keep their vanilla tooltip.
		if (storedXp == null || storedXp <= 0)
		{
			return;
		}

		event.getToolTip().add(
				Component.translatable("tooltip.mobloader.stored_xp", storedXp)
						.withStyle(ChatFormatting.GRAY));
	}
}
