package net.fabricmc.api;

// Stand-in for Fabric Loader's entrypoint type, which no registry here serves.
public interface ModInitializer {
	void onInitialize();
}
