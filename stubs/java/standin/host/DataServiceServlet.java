// Stand-in for the vSphere Client (see the class comment).
package standin.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.vise.data.Constraint;
import com.vmware.vise.data.PropertySpec;
import com.vmware.vise.data.query.Comparator;
import com.vmware.vise.data.query.CompositeConstraint;
import com.vmware.vise.data.query.Conjoiner;
import com.vmware.vise.data.query.DataProviderAdapter;
import com.vmware.vise.data.query.ObjectIdentityConstraint;
import com.vmware.vise.data.query.OrderingCriteria;
import com.vmware.vise.data.query.OrderingPropertySpec;
import com.vmware.vise.data.query.PropertyConstraint;
import com.vmware.vise.data.query.QuerySpec;
import com.vmware.vise.data.query.RelationalConstraint;
import com.vmware.vise.data.query.RequestSpec;
import com.vmware.vise.data.query.ResourceSpec;
import com.vmware.vise.data.query.Response;
import com.vmware.vise.data.query.ResultSpec;
import com.vmware.vise.data.query.SortType;
import com.vmware.vise.data.query.type;

import java.io.IOException;
import java.net.URI;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the vSphere Client's data service: POST a JSON query, get the Response of the data
 * adapter whose @type names the query's type. The query:
 * {"type", "properties": [..], "offset", "maxResultCount", "sort", "descending",
 *  "constraint": {...}} where a constraint is {"type"} alone, or has "target" (object identity),
 * "relation" with "related" (a constraint), "property" with "comparator" and "value", or
 * "conjoiner" with "nested" (a list of constraints); its "type" defaults to the query's.
 */
public class DataServiceServlet extends HttpServlet {
    private final ObjectMapper mapper = new ObjectMapper();

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        JsonNode query = mapper.readTree(request.getInputStream());
        String type = query.path("type").asText();
        response.setContentType("application/json");
        DataProviderAdapter adapter = adapterFor(type);
        if (adapter == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "No data adapter for " + type);
            return;
        }
        try {
            Response result = adapter.getData(toRequestSpec(query));
            mapper.writeValue(response.getOutputStream(), result);
        } catch (Exception e) {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(e.getMessage()));
        }
    }

    private DataProviderAdapter adapterFor(String type) {
        for (DataProviderAdapter adapter : HostMain.pluginContext(getServletContext())
                .getBeansOfType(DataProviderAdapter.class).values()) {
            type annotation = adapter.getClass().getAnnotation(type.class);
            if (annotation != null) {
                for (String name : annotation.value().split(",")) {
                    if (name.trim().equals(type)) {
                        return adapter;
                    }
                }
            }
        }
        return null;
    }

    static RequestSpec toRequestSpec(JsonNode query) {
        String type = query.path("type").asText();
        QuerySpec querySpec = new QuerySpec();
        querySpec.name = type;
        querySpec.resourceSpec = new ResourceSpec();
        querySpec.resourceSpec.constraint = toConstraint(query.path("constraint"), type);
        PropertySpec propertySpec = new PropertySpec();
        propertySpec.propertyNames = new String[query.path("properties").size()];
        for (int i = 0; i < propertySpec.propertyNames.length; i++) {
            propertySpec.propertyNames[i] = query.path("properties").get(i).asText();
        }
        querySpec.resourceSpec.propertySpecs = new PropertySpec[] { propertySpec };
        querySpec.resultSpec = new ResultSpec();
        if (query.has("offset")) {
            querySpec.resultSpec.offset = query.get("offset").asInt();
        }
        if (query.has("maxResultCount")) {
            querySpec.resultSpec.maxResultCount = query.get("maxResultCount").asInt();
        }
        querySpec.resultSpec.order = new OrderingCriteria();
        querySpec.resultSpec.order.orderingProperties = new OrderingPropertySpec[0];
        if (query.has("sort")) {
            OrderingPropertySpec ordering = new OrderingPropertySpec();
            ordering.propertyNames = new String[] { query.get("sort").asText() };
            ordering.orderingType = query.path("descending").asBoolean() ? SortType.DESCENDING : SortType.ASCENDING;
            querySpec.resultSpec.order.orderingProperties = new OrderingPropertySpec[] { ordering };
        }
        RequestSpec requestSpec = new RequestSpec();
        requestSpec.querySpec = new QuerySpec[] { querySpec };
        return requestSpec;
    }

    private static Constraint toConstraint(JsonNode node, String defaultType) {
        String type = node.has("type") ? node.get("type").asText() : defaultType;
        Constraint constraint;
        if (node.has("target")) {
            ObjectIdentityConstraint identity = new ObjectIdentityConstraint();
            identity.target = URI.create(node.get("target").asText());
            constraint = identity;
        } else if (node.has("relation")) {
            RelationalConstraint relational = new RelationalConstraint();
            relational.relation = node.get("relation").asText();
            relational.constraintOnRelatedObject = toConstraint(node.get("related"), null);
            constraint = relational;
        } else if (node.has("property")) {
            PropertyConstraint property = new PropertyConstraint();
            property.propertyName = node.get("property").asText();
            property.comparator = Comparator.valueOf(node.path("comparator").asText("TEXTUALLY_MATCHES"));
            property.comparableValue = node.path("value").asText();
            constraint = property;
        } else if (node.has("conjoiner")) {
            CompositeConstraint composite = new CompositeConstraint();
            composite.conjoiner = Conjoiner.valueOf(node.get("conjoiner").asText());
            composite.nestedConstraints = new Constraint[node.path("nested").size()];
            for (int i = 0; i < composite.nestedConstraints.length; i++) {
                composite.nestedConstraints[i] = toConstraint(node.get("nested").get(i), type);
            }
            constraint = composite;
        } else {
            constraint = new Constraint();
        }
        constraint.targetType = type;
        return constraint;
    }
}
