// 报表图表页（bar.html、line.html）：refershView(标题, 纵轴名称, 分类, 数据系列) 以表格显示各系列在各分类上的值
function refershView(title, label, categories, series) {
	var html = '<h3>' + title + '</h3><table border="1"><tr><th>' + label + '</th>';
	for (var i = 0; i < categories.length; i++) {
		html += '<th>' + categories[i] + '</th>';
	}
	html += '</tr>';
	for (var s = 0; s < series.length; s++) {
		html += '<tr><td>' + series[s].name + '</td>';
		for (var j = 0; j < series[s].data.length; j++) {
			html += '<td>' + (series[s].data[j] == null ? '' : series[s].data[j]) + '</td>';
		}
		html += '</tr>';
	}
	document.getElementById('chart').innerHTML = html + '</table>';
}
