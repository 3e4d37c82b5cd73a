/*
 * Works out, for each requisition item, the ordered chain of summary orgs from the path settings.
 * queryReqGatherPath loads the settings of all requested kinds in one query. It then walks each
 * item's chain with repeated nextOrg lookups over that in-memory collection. InParameter carries
 * the input; OutParameter copies it and collects the chain in path, in the order the orgs are
 * found.
 */
package kd.scm.pssc.business.helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 需求申请汇总路径：按汇总路径设置（pm_reqpathsettings）逐级查找汇总组织
 */
public class ReqSumPathHelper {

    /**
     * Per item, the chain of summary orgs from the item's org on: a setting of the org and kind
     * gives the next org, one for the item's material winning over one for any material. The
     * chain ends where no setting matches, or where it would come back to an org already in it.
     */
    public static List<OutParameter> queryReqGatherPath(List<InParameter> parameters) {
        Set<String> kinds = new HashSet<>();
        parameters.forEach(parameter -> kinds.add(parameter.getKind()));
        // Settings of kinds that no item asks for are never loaded, so nextOrg scans only rows
        // that can match.
        DynamicObjectCollection settings = QueryServiceHelper.query("pm_reqpathsettings", "org, material, kind, sumorg",
                new QFilter("kind", "in", kinds).toArray());
        List<OutParameter> result = new ArrayList<>(parameters.size());
        for (InParameter parameter : parameters) {
            OutParameter out = new OutParameter(parameter);
            // The start org is marked visited, so a setting that points back to it ends the chain
            // without adding it.
            Set<Long> visited = new HashSet<>();
            Long org = parameter.getOrg();
            visited.add(org);
            // visited.add returns false for an org already seen, which ends the loop. Take org 1
            // with settings 1→2, 2→4 and 4→2: the path is [2, 4], and the step back to 2 stops it.
            for (Long sumOrg = nextOrg(settings, parameter, org); sumOrg != null && visited.add(sumOrg);
                 sumOrg = nextOrg(settings, parameter, sumOrg)) {
                out.getPath().add(sumOrg);
            }
            result.add(out);
        }
        return result;
    }

    private static Long nextOrg(DynamicObjectCollection settings, InParameter parameter, Long org) {
        Long anyMaterial = null;
        for (DynamicObject setting : settings) {
            // getLong returns a primitive, so == unboxes the Long argument and compares values.
            if (setting.getLong("org") == org && parameter.getKind().equals(setting.getString("kind"))) {
                // An exact material match returns at once, whatever its position. For org 1 and
                // material 50, the setting 1/50→3 wins over 1/0→2 even if 1/0 comes first.
                if (setting.getLong("material") == parameter.getMaterial()) {
                    return setting.getLong("sumorg");
                }
                // Material 0 marks a setting for any material. Only the first such row is kept,
                // and it is used only when no exact match turns up.
                if (setting.getLong("material") == 0 && anyMaterial == null) {
                    anyMaterial = setting.getLong("sumorg");
                }
            }
        }
        // Null when nothing matches, which ends the chain in the caller.
        return anyMaterial;
    }

    /**
     * 入参：组织、物料、类型、唯一标识
     */
    public static class InParameter {
        private Long org;
        private Long material;
        private String kind;
        private String uniqueKey;

        public Long getOrg() {
            return org;
        }

        public void setOrg(Long org) {
            this.org = org;
        }

        public Long getMaterial() {
            return material;
        }

        public void setMaterial(Long material) {
            this.material = material;
        }

        public String getKind() {
            return kind;
        }

        public void setKind(String kind) {
            this.kind = kind;
        }

        public String getUniqueKey() {
            return uniqueKey;
        }

        public void setUniqueKey(String uniqueKey) {
            this.uniqueKey = uniqueKey;
        }
    }

    /**
     * 出参：入参各项及其汇总路径（汇总组织，按顺序）
     */
    public static class OutParameter {
        private final String uniqueKey;
        private final Long org;
        private final Long material;
        private final String kind;
        /**
         * Starts empty and is filled by queryReqGatherPath through getPath, which hands out this
         * list itself.
         */
        private final List<Long> path = new ArrayList<>();

        /**
         * Package-private, so outputs are built only inside this package, each copying all four
         * input fields.
         */
        OutParameter(InParameter parameter) {
            this.uniqueKey = parameter.getUniqueKey();
            this.org = parameter.getOrg();
            this.material = parameter.getMaterial();
            this.kind = parameter.getKind();
        }

        public String getUniqueKey() {
            return uniqueKey;
        }

        public Long getOrg() {
            return org;
        }

        public Long getMaterial() {
            return material;
        }

        public String getKind() {
            return kind;
        }

        public List<Long> getPath() {
            return path;
        }
    }
}
