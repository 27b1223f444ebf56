/*
 * Turns a data view search condition into DWQueryField filters.
 * generateQueryFieldsByCustomVariables first swaps the condition's search values for a value from
 * the first custom-value map whenever a key of that map appears among them. It then delegates to
 * generateQueryFields, which maps the operator string to a DWQueryValueOperator and passes either
 * the first value or the whole value list. The input condition is changed in place.
 */
package com.drarenor.lcdp.modeldriven.dataview.utils;

import com.drarenor.app.dao.DWQueryField;
import com.drarenor.app.dao.DWQueryValueOperator;
import com.drarenor.lcdp.modeldriven.pojo.QueryConditionDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Component;

@Component
public class CustomizeVariableUtil {
    /**
     * Get customize variable list by custom variables info.
     *
     * @param searchInfo            query condition
     * @param customizedConditionValues the list of custom condition values; only the first map is used
     * @return list of custom condition
     */
    public List<DWQueryField> generateQueryFieldsByCustomVariables(QueryConditionDTO searchInfo,
                                                                  List<Map<String, Object>> customizedConditionValues) {
        // With no search values nothing is built and an empty mutable list is returned; a null
        // searchInfo throws NullPointerException here.
        if (CollectionUtils.isNotEmpty(searchInfo.getSearch_value())) {
            // Holds the list reference taken before the loop, so key matching keeps testing the
            // original values even after setSearch_value replaces them.
            List<?> searchValues = searchInfo.getSearch_value();
            if (CollectionUtils.isNotEmpty(customizedConditionValues)) {
                // Only the first map is read; if several keys match, each match overwrites the
                // last, so the final matching key in the map's iteration order wins.
                customizedConditionValues.get(0).forEach((key, val) -> {
                    if (searchValues.contains(key)) {
                        // A List value replaces the values whole: search values [x] with map {x:
                        // [1, 2]} become [1, 2].
                        if (val instanceof List) {
                            searchInfo.setSearch_value((List) val);
                        } else {
                            // A single value is wrapped in a one-element fixed-size list: {x: 5}
                            // gives [5].
                            searchInfo.setSearch_value(Arrays.asList(new Object[]{val}));
                        }
                    }
                });
            }
            // Returns a fixed-size one-element list, so callers cannot add to it, unlike the empty
            // ArrayList below.
            return Arrays.asList(new DWQueryField[]{generateQueryFields(searchInfo)});
        }
        return new ArrayList<>();
    }

    /**
     * Generate the query field for a search condition.
     *
     * @param searchInfo query condition
     * @return DWQueryField
     */
    public DWQueryField generateQueryFields(QueryConditionDTO searchInfo) {
        DWQueryField dwQueryField = null;
        // OPERATE conditions use their expression; other conditions use the table path joined to
        // the field by a dot, or the field alone when there is no path.
        String searchField = DataViewFieldUtil.getQueryField(searchInfo);

        // A null operator makes the String switch throw NullPointerException before the default
        // branch is reached.
        switch (searchInfo.getSearch_operator()) {
            // Comparison operators use only the first search value; CollectionUtils.get throws if
            // the value list is empty.
            case "equal":
                dwQueryField =
                        new DWQueryField(searchField, DWQueryValueOperator.Equals,
                                CollectionUtils.get(searchInfo.getSearch_value(), 0));
                break;
            case "not_equal":
                dwQueryField =
                        new DWQueryField(searchField, DWQueryValueOperator.NotEquals,
                                CollectionUtils.get(searchInfo.getSearch_value(), 0));
                break;
            case "greater_equal":
                dwQueryField =
                        new DWQueryField(searchField, DWQueryValueOperator.GreaterThanOrEqualTo,
                                CollectionUtils.get(searchInfo.getSearch_value(), 0));
                break;
            case "less_equal":
                dwQueryField =
                        new DWQueryField(searchField, DWQueryValueOperator.LessThanOrEqualTo,
                                CollectionUtils.get(searchInfo.getSearch_value(), 0));
                break;
            case "greater":
                dwQueryField =
                        new DWQueryField(searchField, DWQueryValueOperator.GreaterThan,
                                CollectionUtils.get(searchInfo.getSearch_value(), 0));
                break;
            case "less":
                dwQueryField =
                        new DWQueryField(searchField, DWQueryValueOperator.LessThan,
                                CollectionUtils.get(searchInfo.getSearch_value(), 0));
                break;
            // like_r builds a starts-with pattern: each % in the input becomes two backslash
            // characters followed by %, then % is appended, so ab gives ab%. A null first value
            // throws NullPointerException at toString.
            case "like_r":
                dwQueryField =
                        new DWQueryField(searchField, DWQueryValueOperator.Like,
                                CollectionUtils.get(searchInfo.getSearch_value(), 0).toString()
                                        .replace("%", "\\\\%") + "%");
                break;
            // Contains match: ab gives %ab%.
            case "like":
                dwQueryField =
                        new DWQueryField(searchField, DWQueryValueOperator.Like,
                                "%" + CollectionUtils.get(searchInfo.getSearch_value(), 0).toString()
                                        .replace("%", "\\\\%") + "%");
                break;
            // Ends-with match, with % in front only: ab gives %ab.
            case "l_like":
                dwQueryField =
                        new DWQueryField(searchField, DWQueryValueOperator.Like,
                                "%" + CollectionUtils.get(searchInfo.getSearch_value(), 0).toString()
                                    .replace("%", "\\\\%"));
                break;
            // Same %input% pattern as like, passed with NotLike.
            case "not_like":
                dwQueryField =
                        new DWQueryField(searchField, DWQueryValueOperator.NotLike,
                                "%" + CollectionUtils.get(searchInfo.getSearch_value(), 0).toString()
                                        .replace("%", "\\\\%") + "%");
                break;
            // Passes every search value to In; toArray(new Object[1]) on an empty list returns a
            // one-element array holding null.
            case "exist":
                dwQueryField =
                        new DWQueryField(searchField, DWQueryValueOperator.In,
                                searchInfo.getSearch_value().toArray(new Object[1]));
                break;
            // The label contains a space, unlike the underscore labels, so the operator must
            // arrive exactly as not exist.
            case "not exist":
                // uses only the last segment of the field path
                String[] fields = searchField.split("\\.");
                dwQueryField =
                        new DWQueryField(fields[fields.length - 1], DWQueryValueOperator.NotIn,
                                searchInfo.getSearch_value().toArray(new Object[1]));
                break;
            // Passes all values as an array without checking how many there are.
            case "between":
                dwQueryField =
                        new DWQueryField(searchField, DWQueryValueOperator.Between,
                                searchInfo.getSearch_value().toArray(new Object[1]));
                break;
            default:
                throw new IllegalArgumentException(
                        String.format("operator '%s' is not supported", searchInfo.getSearch_operator()));
        }

        return dwQueryField;
    }
}
