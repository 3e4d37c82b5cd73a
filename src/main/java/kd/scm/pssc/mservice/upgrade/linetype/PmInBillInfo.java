/*
 * Describes one bill to upgrade: its main table, the material field key and material table, the
 * business type field key, and the entry table that carries line types. The constructor sets every
 * field once, and plain getters read them back.
 */
package kd.scm.pssc.mservice.upgrade.linetype;

class PmInBillInfo {
    String t_mainTable;
    String t_materialFieldKey;
    String t_material;
    String t_bizTypeKey;
    String t_lineTypeTable;
    /**
     * This flag is stored as a String rather than a boolean, and the only entry built in this
     * document passes "true".
     */
    String isMaterialMasterid;

    public PmInBillInfo(String t_mainTable, String t_materialFieldKey, String t_material, String t_bizTypeKey, String t_lineTypeTable,String isMaterialMasterid) {
        this.t_mainTable = t_mainTable;
        this.t_materialFieldKey = t_materialFieldKey;
        this.t_material = t_material;
        this.t_bizTypeKey = t_bizTypeKey;
        this.t_lineTypeTable = t_lineTypeTable;
        this.isMaterialMasterid = isMaterialMasterid;
    }

    public String getT_mainTable() {
        return t_mainTable;
    }

    public String getT_materialFieldKey() {
        return t_materialFieldKey;
    }

    public String getT_material() {
        return t_material;
    }

    public String getT_bizTypeKey() {
        return t_bizTypeKey;
    }

    public String getT_lineTypeTable() {
        return t_lineTypeTable;
    }

    public String getIsMaterialMasterid() {
        return isMaterialMasterid;
    }
}
