// Stand-in for the host platform (kd.bos), not the real thing: reads the rules of the resource
// convertrules.json.
package kd.bos.metadata.botp;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.FieldMapItem;
import kd.bos.entity.botp.FieldMapPolicy;

public class ConvertRuleReader {

    /**
     * Rules come only from the classpath resource, kept where source and target match exactly,
     * with each fieldmaps pair as one item; the platform reads rules from its convert-rule
     * metadata instead.
     */
    public List<ConvertRuleElement> loadRules(String sourceEntityNumber, String targetEntityNumber) {
        List<ConvertRuleElement> rules = new ArrayList<>();
        try (InputStream in = ConvertRuleReader.class.getResourceAsStream("/convertrules.json")) {
            for (Object value : JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8))) {
                JSONObject rule = (JSONObject) value;
                if (sourceEntityNumber.equals(rule.getString("source")) && targetEntityNumber.equals(rule.getString("target"))) {
                    List<FieldMapItem> maps = new ArrayList<>();
                    JSONObject fieldMaps = rule.getJSONObject("fieldmaps");
                    fieldMaps.forEach((source, target) -> maps.add(new FieldMapItem(source, target.toString())));
                    rules.add(new ConvertRuleElement(rule.getString("id"), rule.getString("sourceentry"), new FieldMapPolicy(maps)));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("convertrules.json can't be read", e);
        }
        return rules;
    }
}
