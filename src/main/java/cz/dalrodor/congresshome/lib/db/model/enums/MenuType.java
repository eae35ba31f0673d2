package cz.dalrodor.congresshome.lib.db.model.enums;

/** Kind of screen a menu item opens. */
public enum MenuType {
    programmes, messages, settings, myProgramme, myNotes, liveProgramme
}
