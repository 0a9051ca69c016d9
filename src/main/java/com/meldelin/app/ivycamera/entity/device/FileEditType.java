package com.meldelin.app.ivycamera.entity.device;

public enum FileEditType {
    /**
     * Four exclusive modes. The last two allow or forbid folders and files together.
     */
    TYPE_FOLDER_ONLY, // Folder only
    TYPE_FILE_ONLY,   // File only
    TYPE_ALL_ENABLE,  // Allow togther
    TYPE_ALL_DISENABLE; // Forbid togther
}
